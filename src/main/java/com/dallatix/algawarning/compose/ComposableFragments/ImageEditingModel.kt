/*
 * Holds the Compose state for an image-editing screen: a stage value, a drawing trigger, a
 * guideline position and a dialog flag, so composables recompose when any of them changes. On
 * construction it resolves two file paths in app-specific external storage. Init must run inside
 * composition: it reloads the cut bitmap when the model is already in the cut stage, and it
 * animates the guideline whenever the dialog flag changes. The dialog methods only flip that flag,
 * and imageCropped reloads the bitmap after a crop.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dallatix.algawarning.compose.ServicesProviders.ActivityProvider
import com.dallatix.algawarning.compose.ServicesProviders.FilesProvider
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ImageEditingModel(
    val actualState: MutableState<Int> = mutableStateOf(IMAGE_NOT_YET_CUT),
    val triggerForDrawing: MutableState<Int> = mutableStateOf(0),
    val positionForGuideline: MutableState<Float> = mutableStateOf(0f),
    val isToShowDialog: MutableState<Boolean> = mutableStateOf(false)
) {

    /**
     * Stays null until a Glide load finishes, and is then assigned from an IO thread.
     */
    var cutBitmap = mutableStateOf<Bitmap?>(null)
    var pathToModify: String = ""
    var pathToSend: String = ""
    var scope = CoroutineScope(Dispatchers.IO)

    /**
     * Stage values stored in actualState, from 0 for not yet cut to 2 for finished.
     */
    companion object {
        val IMAGE_NOT_YET_CUT = 0
        val IMAGE_CUT = 1
        val IMAGE_MANAGE_FINISHED = 2
    }

    /**
     * ActivityProvider.activity must already be set, or the non-null assertions throw a
     * NullPointerException.
     */
    init {
        pathToModify = File(
            ActivityProvider.activity!!.getExternalFilesDir(
                Environment.DIRECTORY_DOCUMENTS
            ), "FileToModify.jpg"
        ).path

        pathToSend =
            File(
                ActivityProvider.activity!!.getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES
                ), "ImageToSend.jpg"
            ).path

        // Only the file to send is created here; the file to modify is only given a path.
        if (!File(pathToSend).exists()) {
            File(pathToSend).createNewFile()
        }
    }

    @Composable
    fun Init() {
        // With the Unit key, this runs once when Init enters composition, and nothing is released
        // on dispose.
        DisposableEffect(Unit) {
            if (actualState.value == IMAGE_CUT) {
                CoroutineScope(Dispatchers.IO).launch {
                    cutBitmap.value = async {
                        // Skipping both the memory and disk caches makes Glide decode the current
                        // fileCut rather than an earlier decode; the blocking get() is why this
                        // runs on the IO dispatcher.
                        Glide.with(ActivityProvider.activity!!).asBitmap()
                            .load(FilesProvider.fileCut)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE).submit()
                            .get()
                    }.await()
                }
            }
            onDispose { }
        }
        // A change of the flag cancels the running effect and restarts it. If the dialog reopens
        // within the 400 ms delay, that delay is cancelled, so the guideline stays at 1.
        LaunchedEffect(key1 = isToShowDialog.value) {
            launch {
                if (isToShowDialog.value) {
                    animate(
                        initialValue = positionForGuideline.value,
                        targetValue = 1f,
                        animationSpec = tween(1)
                    ) { value, _ ->
                        positionForGuideline.value = value
                    }
                } else {
                    delay(400)
                    animate(
                        initialValue = positionForGuideline.value,
                        targetValue = 0f,
                        animationSpec = tween(
                            durationMillis = 1,
                            easing = LinearEasing
                        )
                    ) { value, _ ->
                        positionForGuideline.value = value
                    }
                }
            }
        }
    }

    /**
     * Uses the given context instead of the stored activity.
     */
    fun imageCropped(context: Context) {
        scope.launch {
            cutBitmap.value = async {
                Glide.with(context).asBitmap()
                    .load(FilesProvider.fileCut)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).submit()
                    .get()
            }.await()
        }
    }


    fun launchDialog(scope: CoroutineScope) {
        isToShowDialog.value = true
    }

    fun closeDialog(scope: CoroutineScope) {
        isToShowDialog.value = false
    }

}
