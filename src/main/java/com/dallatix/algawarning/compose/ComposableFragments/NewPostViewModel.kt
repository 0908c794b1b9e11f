/*
 * Manages a new-post screen that takes a photo with the camera, saves it to a fixed file, then
 * re-encodes it as JPEG. Init must run during composition before launchCamera. Init registers the
 * activity-result launcher, adds three default hex colours once and sets currentPhotoPath through
 * createFiles. When the camera returns OK, an IO coroutine decodes the file with Glide, writes it
 * back over itself and calls finishSaving.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dallatix.algawarning.dataSource.PostViewModel
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * state and colorChoosen are Compose states, so composables reading them recompose when they
 * change; both start at 0.
 */
class NewPostViewModel(val postViewModel: PostViewModel = PostViewModel(),
                       val state : MutableState<Int> = mutableStateOf(0),
                       val colorChoosen: MutableState<Int> = mutableStateOf(0)){

                           /**
                            * Stays null until Init runs; launchCamera force-unwraps it, so calling
                            * it earlier throws.
                            */
                           var activtyLauncher : ActivityResultLauncher<Intent>? = null
                           var currentPhotoPath = "" // Set in createFiles()

                           var bitmap : Bitmap? = null

                           var colors  = mutableListOf<String>()

                           var isToHandle = true

                           companion object {
                               val FIRST_IMAGE_NOT_YET_TAKEN = 0
                               val FIRST_IMAGE_TAKEN = 1
                               val COLOR_CHOOSEN = 2
                               val IMAGE_MODIFIED = 3
                           }

                           @Composable
                           fun Init(context: Context,
                                    finishSaving : () -> Unit) {
            // rememberLauncherForActivityResult may only be called during composition, which is
            // why the launcher is assigned inside this composable.
            activtyLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == Activity.RESULT_OK) {

                    // Glide's submit().get() blocks, so the decode and file write run on the IO
                    // dispatcher.
                    CoroutineScope(Dispatchers.IO).launch {

                        // Both caches are skipped because every capture reuses the same path, so a
                        // cached entry could return the previous photo.
                        bitmap = async {
                            Glide.with(context)
                                .asBitmap()
                                .load(File(currentPhotoPath)) //this loads the local image path
                            .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .submit()
                                .get()
                        }.await()

                       // Overwrites the camera's file with the decoded bitmap at JPEG quality 100.
                       FileOutputStream(File(currentPhotoPath)).use { output ->
                           bitmap!!.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, output)
                       }

                        // Invoked on the IO thread, not the main thread.
                        finishSaving.invoke()
                    }
                }

            }

            // Init runs again on recomposition; this guard keeps the colours from being appended
            // twice.
            if (colors.size == 0) {
                colors.add("#FF3B30")
                colors.add("#32C957")
                colors.add("#0314FF")
            }

            createFiles(context)
        }

        fun createFiles(context: Context) {
            // The blank check sets the path only once per instance.
            if (currentPhotoPath.isBlank()) {

                // The file name is always the same, so each capture replaces the previous one.
                val file = File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "FileToModify.jpg")

                currentPhotoPath = file.path

                if (!file.exists()) {
                    file.createNewFile()
                }
            }
        }

                           fun launchCamera(context: Context) {
            val pictureIntent = Intent(
                MediaStore.ACTION_IMAGE_CAPTURE
            )
            // The camera writes the full-size image to this content URI. The authority must match
            // a FileProvider declared for the app.
            pictureIntent.putExtra(
            MediaStore.EXTRA_OUTPUT,
            FileProvider.getUriForFile(
                context,
                "com.dallatix.algawarningv2.Provider",
                File(currentPhotoPath)
            )
            )


            // The result comes back in the callback registered in Init.
            activtyLauncher!!.launch(pictureIntent)
        }

        fun launchGallery(context: Context) {
        }
                       }
