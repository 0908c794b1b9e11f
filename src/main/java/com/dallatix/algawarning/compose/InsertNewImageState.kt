/*
 * Holds the Compose state for picking one image of a post, marking it with a color and reloading
 * the post. Init fills the color palette. ImageChoosen downloads the picked image on an IO
 * coroutine, writes it as a JPEG into FilesProvider.fileToModify and then moves state to
 * IMAGE_CHOOSEN. reload fetches the post again through DataProvider and replaces modelToEdit. Both
 * ImageChoosen and reload need modelToEdit to be set first.
 */
package com.dallatix.algawarning.compose

import com.example.Alga.Utils.ImageApi
import android.content.Context
import android.graphics.Bitmap
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.navigation.NavHostController
import com.bumptech.glide.Glide
import com.dallatix.algawarning.compose.ServicesProviders.DataProvider
import com.dallatix.algawarning.compose.ServicesProviders.FilesProvider
import com.dallatix.algawarning.compose.ViewModels.ImagePost
import com.dallatix.algawarning.dataSource.PostViewModel
import java.io.FileOutputStream
import java.net.URL
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class InsertNewImageState(
    var modelToEdit: MutableState<PostViewModel?> = mutableStateOf(null),
    var pathForSendImage : MutableState<String> = mutableStateOf("i"),
    var colors : MutableList<String> = mutableListOf(),
    var selectedColor : MutableState<Int> = mutableStateOf(-1),
    var state : MutableState<Int> = mutableStateOf(IMAGE_NOT_YET_CHOOSEN),
    var model : ImagePost? = null
){
    /**
     * Non-null only while a reload is running, so a second reload call during a fetch does
     * nothing; both reload callbacks set it back to null.
     */
    var scope : CoroutineScope? = null
    companion object{

        /**
         * state holds one of these values and is only compared for equality.
         */
        val IMAGE_NOT_YET_CHOOSEN = 0
        val IMAGE_CHOOSEN = 1
        val RELOAD_STARTED = 2
        val INSERT_DATA = 3
        val RELOAD_CRASHED = 4
        val RELOAD_FINISHED = 5
        val IMAGESAVED = 6

    }

    fun getMinDate(viewModel : PostViewModel): Date? {
        // HH is the 0–23 hour field, e.g. "05/03/2021 14:30"; a viewModel.date that does not match
        // gives no minimum date.
        val formatter = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH)
        return formatter.parse(viewModel.date, ParsePosition(0))
    }

    @Composable
    fun Init(
        nav : NavHostController,
        context : Context,
        model : PostViewModel
    ) {
        // As a composable, Init runs again on each recomposition, so this reset repeats every time
        // while an image is chosen.
        if (state.value == IMAGE_CHOOSEN)
            pathForSendImage.value =  "i"

        // The isEmpty check keeps recompositions from appending the three colors again;
        // selectedColor indexes into this list and starts at -1.
        if (colors.isEmpty()) {
            colors.add("#FF3B30")
            colors.add("#32C957")
            colors.add("#0314FF")
        }


    }

    fun colorChoosen(
        colorIndex : Int
    ){
        // The index is stored without a range check.
        selectedColor.value = colorIndex
    }


    fun ImageChoosen(
        imageIndex: Int,
        context: Context,
        activity: ComponentActivity
    ) {
        // modelToEdit must be set and imageIndex must be a valid index into its imagePostList. A
        // failed download leaves the state as it is, so the image can be chosen again.
        CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { _, _ -> }) {
            val bitmap = async {
                Glide
                    .with(context)
                    .asBitmap()
                    .load(URL(
                        ImageApi + modelToEdit.value!!.imagePostList[imageIndex].mediaName)
                    )
                    .submit()
                    .get()
            }.await()
            // The stream replaces the file's contents on each choice, and use closes it even if
            // compress throws.
            FileOutputStream(
                FilesProvider.fileToModify
            ).use { bitmap.compress(
                Bitmap.CompressFormat.JPEG,
                100,
                it
            ) }
            state.value = IMAGE_CHOOSEN
        }
    }


    /**
     * Returns right after launching, so callers do not wait for the new data.
     */
    suspend fun  reload() {
        if (scope == null) {
            scope = CoroutineScope(Dispatchers.IO)
            scope!!.launch {
                state.value = RELOAD_STARTED
                //reload data
                DataProvider.getPost(
                    modelToEdit.value!!.id,
                    {
                        // First callback: the reload is marked crashed and the model is kept.
                        state.value = RELOAD_CRASHED
                        scope = null
                    },
                    {
                        // Second callback: the first returned post replaces the model, and the
                        // state goes back to needing an image choice.
                        modelToEdit.value = it[0]
                        state.value = IMAGE_NOT_YET_CHOOSEN
                        scope = null
                    }
                )

            }
        }
    }



}
