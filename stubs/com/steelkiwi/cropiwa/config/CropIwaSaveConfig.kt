/*
 * Stand-in for com.steelkiwi.cropiwa.config.CropIwaSaveConfig (CropIwa is not served), written
 * from the app's callers: where CropIwaView.crop writes the framed part of the image, and how.
 */
package com.steelkiwi.cropiwa.config

import android.graphics.Bitmap
import android.net.Uri

class CropIwaSaveConfig private constructor(
    val dstUri: Uri,
    val compressFormat: Bitmap.CompressFormat,
    val quality: Int
) {
    class Builder(private val dstUri: Uri) {
        private var compressFormat = Bitmap.CompressFormat.JPEG
        private var quality = 90

        fun setCompressFormat(format: Bitmap.CompressFormat): Builder {
            compressFormat = format
            return this
        }

        fun setQuality(quality: Int): Builder {
            this.quality = quality
            return this
        }

        fun build() = CropIwaSaveConfig(dstUri, compressFormat, quality)
    }
}
