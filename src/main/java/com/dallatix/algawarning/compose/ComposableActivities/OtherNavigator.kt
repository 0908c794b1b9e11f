/*
 * Shows a full-screen Compose scaffold that watches the shared ConnectionController connection
 * state and shows a short "Online" or "Offline" snackbar when the ConnectionHandler flags allow
 * it. The handler's two flags survive recreation through connectionSaver, which stores them as a
 * two-item list. OtherNavigator passes the connection state, a nav controller and the handler to
 * CustomComposableWrapper. That wrapper's connection callback sets isToShow, and its logout
 * callbacks call exit. MainHeader is a separate header with a logo and a clickable logout icon
 * that also calls exit.
 */
package com.dallatix.algawarning.compose.ComposableActivities

import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarDuration
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.navigation.compose.rememberNavController
import coil.compose.rememberAsyncImagePainter
import com.dallatix.algawarning.R
import com.dallatix.algawarning.compose.ServicesProviders.ConnectionController

/**
 * Save and restore work by position: index 0 holds isToHandle and index 1 holds isToShow. Both
 * lambdas must keep the same order, or restore casts the wrong flag.
 */
val connectionSaver = Saver<ConnectionHandler, List<Any>>(
    save = { connectionHandler ->
        listOf(
            connectionHandler.isToHandle,
            connectionHandler.isToShow
        )
    },
    restore = {saved->
        ConnectionHandler(
            isToHandle = saved[0] as Boolean,
            isToShow = saved[1] as Boolean
        )
    }
)
@Composable
fun OtherNavigator(
    exit : () -> Unit,
    component : ComponentActivity
){
    val navController = rememberNavController()
    // This starts with both flags false. After recreation it comes back with the saved flags
    // instead of new defaults.
    val connectionHandler = rememberConnectionState()
    val context = LocalContext.current
    val scaffoldState = rememberScaffoldState()

    // collectAsState recomposes this composable on every new connection value, and that value is
    // the key that restarts the effect below.
    val isConnected = ConnectionController.connectionState.collectAsState()

    // Announces connectivity changes once the handler allows it; going offline always enables the notice
    LaunchedEffect(isConnected.value){
        // For example, if isToShow is false and the state drops to offline, the flag becomes true.
        // The message then shows only if isToHandle is also true.
        if(!connectionHandler.isToShow && !isConnected.value){
            connectionHandler.isToShow = true
        }
        // showSnackbar suspends until the snackbar closes. A new key value cancels this coroutine,
        // which also cancels any snackbar still pending.
        if(connectionHandler.isToShow && connectionHandler.isToHandle) {
            scaffoldState.snackbarHostState.showSnackbar(
                message = if (isConnected.value) "Online" else "Offline",
                duration = SnackbarDuration.Short
            )
        }
    }
    Scaffold (scaffoldState = scaffoldState,
        modifier = Modifier.fillMaxSize()){
        ConstraintLayout(
            modifier = Modifier.fillMaxSize()
        ){
            CustomComposableWrapper(
                isConnected = isConnected,
                navController = navController,
                connectionHandler = connectionHandler,
                exit = { exit() },
                onConnectionPressed = { if(it){
                    // The pressed value is copied straight into isToShow, so true allows notices
                    // and false hides them.
                    connectionHandler.isToShow = true
                }
                    else{
                        connectionHandler.isToShow = false
                    }},
                onLogoutRealPressed = { exit() }
            )
        }
    }
}

/**
 * init runs only when there is no saved state to restore.
 */
@Composable
fun rememberConnectionState() = rememberSaveable(
    saver = connectionSaver,
    init = {
        ConnectionHandler(
            isToHandle = false,
            isToShow = false
        )
    }
)

@Composable
fun MainHeader(exit:()-> Unit) {
    val context = LocalContext.current

    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
    ){
        val (logo, logout) = createRefs()
        // The logout icon's start is pinned to a line at 6% of the layout width, which is 24dp on
        // a 400dp-wide layout. The logo is pinned to the parent start.
        val guideline = createGuidelineFromStart(0.06f)

        Image(
            painter = rememberAsyncImagePainter(
                model = context.resources.getDrawable(
                    R.drawable.logo_algawarning_new_project
                )
            ),
            contentDescription = "",
            modifier = Modifier
                .constrainAs(logo) {
                    top.linkTo(parent.top)
                    start.linkTo(parent.start)
                }
        )
        Image(
            painter = rememberAsyncImagePainter(
                model = context.resources.getDrawable(R.drawable.logout_icon)
            ),
            contentDescription = "",
            modifier = Modifier
                .constrainAs(logout) {
                    // Both images align to the parent top.
                    top.linkTo(parent.top)
                    start.linkTo(guideline)
                }
                .clickable(
                    onClick = {
                        exit()
                    }
                )
        )
    }

}
