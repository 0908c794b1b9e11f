/*
 * Navigation destination content that shows InsertNewPostFlow. It passes the current connectivity
 * flag, a back-stack pop as the second, positional argument, and a callback that stores the chosen
 * connection handling in connectionHandler.isToHandle.
 */
package com.dallatix.algawarning.compose.ComposableActivities

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.dallatix.algawarning.compose.ComposableFragments.InsertNewPostFlow

class InsertNewPostRoute(
    private val isConnected: State<Boolean>,
    private val navController: NavHostController,
    private val connectionHandler: ConnectionHandler
) : @Composable (NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(backStackEntry: NavBackStackEntry) =
        InsertNewPostFlow(online = isConnected.value,
            navController::popBackStack,
            chooseConnectionHandling = { connectionHandler.isToHandle = it })
}
