package com.dallatix.algawarning.compose.ComposableActivities

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.Alga.ComposableFragments.MainPage

class MainPageRoute(private val state: State<Boolean>,
                    private val navController: NavHostController,
                    private val exit: () -> Unit,
                    private val connectionState: ConnectionHandler): @Composable (NavBackStackEntry) -> Unit {
    /**
     * Reading state.value during composition makes MainPage recompose when it changes.
     */
    @Composable
    override fun invoke(p1: NavBackStackEntry) =
        MainPage(navController,
            { navController.navigate("NewPost") },
            { exit() },
            {
                // The model is stored before navigating so the EditPost destination can read it
                // from the shared handler.
                connectionState.modelToEdit.value = it
                navController.navigate("EditPost")
            },
            state.value,
            { },
            { connectionState.isToHandle = it })
}
