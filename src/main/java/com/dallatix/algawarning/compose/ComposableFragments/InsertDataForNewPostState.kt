/*
 * Holds the state of the new-post screen: a progress value `actual` that moves between 0 and 1,
 * the post model and date, and a send routine. `openDialog` and `closeDialog` only flip
 * `isToShowDialog`. `init` must run inside a composition, where its effect restarts on each flip
 * and moves `actual` toward 1 at once, or back to 0 after 400 ms. `insertPost` sends the post on
 * its own IO coroutine, apart from the composition.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import android.content.Context
import android.widget.Toast

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusManager

import com.dallatix.algawarning.compose.ServicesProviders.ActivityProvider
import com.dallatix.algawarning.compose.ServicesProviders.DataProvider
import com.dallatix.algawarning.compose.ViewModels.ImagePost
import com.dallatix.algawarning.dataSource.PostViewModel

import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class InsertDataForNewPostState(
    var actual: MutableState<Float> = mutableStateOf(0f),
    var modelForEditing: PostViewModel = PostViewModel(),
    var imagepost: ImagePost = ImagePost(),
    var idupdate: String = "",
    var date: MutableState<Date> = mutableStateOf(Date(System.currentTimeMillis())),
    var isToShowDialog: MutableState<Boolean> = mutableStateOf(false)
) {

    companion object {

    }
    @Composable
    fun init() {
        // The effect is keyed on the flag, so each change cancels the running block. Reopening
        // within 400 ms of closing therefore drops the delayed animation back to 0.
        LaunchedEffect(key1 = isToShowDialog.value){
            launch {
                     if(isToShowDialog.value) {
                         // With a 1 ms tween the value reaches 1 almost at once, and each frame's
                         // value is written into `actual`.
                         animate(
                             initialValue = actual.value,
                             targetValue = 1f,
                             initialVelocity = 0.0f,
                             animationSpec = tween(
                                 durationMillis = 1,
                                 easing = FastOutSlowInEasing
                             ),
                         )
                         {
                                 value, _ ->
                             actual.value = value

                         }
                    }
                else {
                         // Keeps `actual` where it is for 400 ms after closing, then drops it to
                         // 0.
                         delay(400)
                         animate(
                             initialValue = actual.value,
                             targetValue = 0f,
                             initialVelocity = 0.0f,
                             animationSpec = tween(
                                 durationMillis = 1,
                                 easing = FastOutSlowInEasing
                             ),
                         )
                         {
                                 value, _ ->
                             actual.value = value

                         }
                     }
            }
        }

    }

    fun insertPost(onFinish: (String) -> Unit, context: Context, onChange: (String) -> Unit,day:Int,month:Int,year:Int) {
        CoroutineScope(Dispatchers.IO).launch {
            // The send starts on the IO dispatcher after a 500 ms pause.
            delay(500L)


            DataProvider.sendPost(
                {
                   // On success, the same string goes to `onChange` first and then to `onFinish`.
                   onChange(it)
                    onFinish(it)

                },
                {
                    try {

                        // If the dialog or activity is null, `!!` throws, the catch swallows it
                        // and no toast appears.
                        ActivityProvider.dialog!!.dismiss()
                        ActivityProvider.activity!!.runOnUiThread {
                            Toast.makeText(context, "Errore", Toast.LENGTH_LONG).show()

                        }
                    }
                    catch(e:Exception){

                    }

                },
                modelForEditing = modelForEditing,
                day=day,
                month=month,
                year = year

              )



        }
    }



    fun openDialog(scope: CoroutineScope, manager: FocusManager) {
        // Passing true clears focus even when the focused element would not release it.
        manager.clearFocus(true)
        scope.launch {
            isToShowDialog.value = true
        }
    }

    fun closeDialog(scope: CoroutineScope) {
        scope.launch {
            // This change restarts the effect in `init`.
            isToShowDialog.value = false
        }
    }

}
