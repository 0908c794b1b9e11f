/*
 * Navigation destination content that shows InsertNewImageModule for the model stored in
 * connectionHandler.modelToEdit. It passes the current connectivity flag, a back-stack pop as
 * exit, and a callback that writes the chosen connection handling into
 * connectionHandler.isToHandle.
 */
package com.dallatix.algawarning.compose.ComposableActivities

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dallatix.algawarning.compose.ComposableFragments.InsertNewImageModule

class InsertNewImageRoute(
    private val isConnected: State<Boolean>,
    private val connectionHandler: ConnectionHandler,
    private val navController: NavHostController
) : @Composable (NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(backStackEntry: NavBackStackEntry) =
        InsertNewImageModule(
            model = connectionHandler.modelToEdit.value!!,
            online = isConnected.value,
            exit = navController::popBackStack,
            chooseConnectionHandling = { connectionHandler.isToHandle = it }
        )
}
