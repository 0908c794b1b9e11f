package com.dallatix.algawarning.compose.ComposableActivities

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dallatix.algawarning.compose.ComposableFragments.InsertNewImageModule

class InsertNewImageRoute(
    private val state: State<Boolean>,
    private val connectionState: ConnectionHandler,
    private val navController: NavHostController
) : @Composable (NavBackStackEntry) -> Unit {
    /**
     * The !! throws if modelToEdit is null, so a model must be stored in the handler before this
     * route opens.
     */
    @Composable
    override fun invoke(p1: NavBackStackEntry) =
        InsertNewImageModule(
            model = connectionState.modelToEdit.value!!,
            online = state.value,
            exit = navController::popBackStack,
            chooseConnectionHandling = { connectionState.isToHandle = it }
        )
}
