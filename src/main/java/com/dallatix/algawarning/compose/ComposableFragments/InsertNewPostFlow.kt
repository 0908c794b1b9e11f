package com.dallatix.algawarning.compose.ComposableFragments

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.dallatix.algawarning.compose.InsertNewImageFlow
import com.dallatix.algawarning.compose.ServicesProviders.ActivityProvider
import com.dallatix.algawarning.dataSource.PostViewModel

// Saves only the current post model; the rest of the state is rebuilt with defaults.
val InsertNewPostFlowStateSaver = Saver<InsertNewPostFlowState, List<Any?>>(
    save = { listOf(it.actualModel.value) },
    restore = { restored ->
        InsertNewPostFlowState(mutableStateOf(restored[0] as PostViewModel))
    }
)
@Composable
fun InsertNewPostFlow(online:Boolean,exit:()-> Unit,chooseConnectionHandling: (Boolean) -> Unit){
    chooseConnectionHandling(true)
    val navHostController = rememberNavController()
    val insertFlowState = rememberInsertFlowState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    NavHost(navController = navHostController,startDestination = "insert"){

        composable("insert"){
            InsertDataForNewPost(online,
                finishInsert = {
                    insertFlowState.scearchPost(it,
                            finish = {   ActivityProvider.activity!!.runOnUiThread {
                                // Search callbacks may arrive off the main thread, so navigation
                                // is posted to the activity's UI thread.
                                navHostController.navigate("imageFlow")
                            }},
                                error = {
                                    try {
                                        // Any exception here, including a null activity, is
                                        // swallowed, so an error callback never ends the flow.
                                        ActivityProvider.activity!!.runOnUiThread {
                                            navHostController.navigate("error")
                                        }
                                    } catch (e: Exception) {
                                    }
                                })
                    }, exit = { exit() })
        }
        composable("error"){
             // Retry the search for the post being updated
             ErrorPage{
                 // The retry uses idUpdatePost, not the value entered on the insert screen.
                 // Errors are ignored here, so only success navigates.
                 insertFlowState.scearchPost(insertFlowState.idUpdatePost,
                     finish = { ActivityProvider.activity!!.runOnUiThread {
                         navHostController.navigate("imageFlow")
                     }},
                     error = {})
             }
        }
        composable("imageFlow"){
                  // The model is read when this destination composes, so it holds whatever the
                  // search last stored.
                  InsertNewImageFlow(online,insertFlowState.actualModel.value,{exit()},ActivityProvider.activity!!)
        }
    }
}
@Composable
fun rememberInsertFlowState() = rememberSaveable(saver = InsertNewPostFlowStateSaver){
    InsertNewPostFlowState()
}
