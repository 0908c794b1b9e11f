package com.dallatix.algawarning.compose.ComposableFragments

import android.graphics.Bitmap
import android.net.Uri

import com.dallatix.algawarning.compose.ServicesProviders.FilesProvider
import com.steelkiwi.cropiwa.CropIwaView
import com.steelkiwi.cropiwa.config.CropIwaSaveConfig

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CuttingImageState() {
    var cropLayout :CropIwaView? = null
    /**
     * Needs cropLayout set first. The view is used on the UI thread, and the listener is attached
     * before crop() starts, so finish() runs once the image is saved to FilesProvider.fileCut.
     */
    fun cutImage(finish: () -> Unit,path: String){
            CoroutineScope(Dispatchers.Main).launch {
                        cropLayout!!.
                        setCropSaveCompleteListener {
                            finish()
                        }
                        cropLayout!!.
                        crop(
                            CropIwaSaveConfig.Builder(Uri.fromFile(FilesProvider.fileCut))
                                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                .setQuality(100)
                                .build()
                        )

            }
    }
}
