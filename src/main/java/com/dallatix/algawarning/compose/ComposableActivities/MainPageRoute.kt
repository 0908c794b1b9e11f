/*
 * Navigation destination content that composes MainPage and wires its positional callbacks to
 * navigation, the exit callback and ConnectionHandler state. One callback opens "NewPost". Another
 * stores the selected model in connectionHandler.modelToEdit and then opens "EditPost".
 */
package com.dallatix.algawarning.compose.ComposableActivities

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.Alga.ComposableFragments.MainPage

class MainPageRoute(private val isConnected: State<Boolean>,
                    private val navController: NavHostController,
                    private val exit: () -> Unit,
                    private val connectionHandler: ConnectionHandler): @Composable (NavBackStackEntry) -> Unit {
    /**
     * Reading isConnected.value during composition makes MainPage recompose when it changes.
     */
    @Composable
    override fun invoke(backStackEntry: NavBackStackEntry) =
        MainPage(navController,
            { navController.navigate("NewPost") },
            { exit() },
            {
                // Storing the model first means modelToEdit already holds it when the "EditPost"
                // destination composes.
                connectionHandler.modelToEdit.value = it
                navController.navigate("EditPost")
            },
            isConnected.value,
            { },
            { connectionHandler.isToHandle = it })
}
