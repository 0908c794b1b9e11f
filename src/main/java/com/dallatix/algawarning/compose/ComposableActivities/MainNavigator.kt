/*
 * Builds the app's top-level screen: it tints the system bars, then hosts a navigation graph that
 * starts at "splash". Splash moves on to "Other" or "Login" through two callbacks, Login moves to
 * "Other", and the logout callback inside "Other" signs out and returns to "Login". Each move pops
 * the current entry before navigating.
 */
package com.dallatix.algawarning.compose.ComposableActivities

import androidx.activity.ComponentActivity
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.dallatix.algawarning.compose.ServicesProviders.GoogleSigninHandler
import com.dallatix.algawarning.compose.ui.theme.MainGreen
import com.google.accompanist.systemuicontroller.rememberSystemUiController

@Composable
fun MainNavigator(component: ComponentActivity){

    val systemUiController = rememberSystemUiController()
    systemUiController.setNavigationBarColor(MainGreen)
    systemUiController.setStatusBarColor(MainGreen)

    // Read here in composable scope so the logout lambda below can use it later, outside
    // composition.
    val context = LocalContext.current

    Scaffold(
        scaffoldState = rememberScaffoldState(),
    ){
        val navController = rememberNavController()
        NavHost(navController = navController, startDestination = "splash") {
            composable(route = "splash"){
                // The first callback leads to "Other" and the trailing one to "Login".
                Splash({
                    // Popping first drops the splash entry, so Back cannot return to it.
                    navController.popBackStack()
                    navController.navigate("Other")
                }){
                    navController.popBackStack()
                    navController.navigate("Login")
                }
            }

            composable(route = "Login"){
                Login(){
                    navController.popBackStack()
                    navController.navigate("Other")
                }
            }

            composable(route = "Other"){
                OtherNavigator(
                    {
                        // Sign-out runs before the switch back to the login screen.
                        GoogleSigninHandler.Logout(context)
                        navController.popBackStack()
                        navController.navigate("Login")
                    },component
                )
            }
        }
    }
}
