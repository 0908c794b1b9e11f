/*
 * Lays out the signed-in area as a column: a fixed 56 dp header strip over a NavHost with three
 * routes. The DisposableEffect keeps one destination listener attached while this composable stays
 * in composition with the same navController. Every route is built from the shared isConnected
 * state and connectionHandler, then invoked with its back stack entry.
 */
package com.dallatix.algawarning.compose.ComposableActivities

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable

/**
 * The main screen's frame: the header (logo and logout) over the NavHost of the main page, the new
 * post flow and the image flow. Every page gets the same connection handler, so the handling choice
 * of the page on screen and the post picked for editing reach the navigator.
 */
@Composable
fun CustomComposableWrapper(
    isConnected: State<Boolean>,
    navController: NavHostController,
    connectionHandler: ConnectionHandler,
    exit: () -> Unit,
    onConnectionPressed: (Boolean) -> Unit,
    onLogoutRealPressed: () -> Unit
) {
    // Each page opened turns the connectivity notice on; the page itself chooses whether it is
    // handled.
    DisposableEffect(navController) {
        val listener = NavController.OnDestinationChangedListener { _, _, _ -> onConnectionPressed(true) }
        navController.addOnDestinationChangedListener(listener)
        // Removing the listener on dispose, or when navController changes and the effect restarts,
        // stops an old controller from still calling onConnectionPressed.
        onDispose { navController.removeOnDestinationChangedListener(listener) }
    }
    Column(modifier = Modifier.fillMaxSize()) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
        ) {
            MainHeader(exit = MainHeaderExitAction(onLogoutRealPressed))
        }
        // Starts at MainPage; the other routes are reached only through navController.
        NavHost(navController = navController, startDestination = "MainPage") {
            composable("MainPage") { MainPageRoute(isConnected, navController, exit, connectionHandler)(it) }
            composable("NewPost") { InsertNewPostRoute(isConnected, navController, connectionHandler)(it) }
            // The EditPost route shows InsertNewImageRoute, and its arguments come in a different
            // order from the NewPost route.
            composable("EditPost") { InsertNewImageRoute(isConnected, connectionHandler, navController)(it) }
        }
    }
}
