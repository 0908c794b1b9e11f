/*
 * Stand-in for com.steelkiwi.cropiwa.config.CropIwaOverlayConfig (CropIwa is not served), written
 * from the app's callers: the crop frame drawn over the image. The setters take effect on apply().
 * Only a fixed frame is stood in for: a frame the user resizes (dynamic crop) is not.
 */
package com.steelkiwi.cropiwa.config

import android.graphics.Color
import com.steelkiwi.cropiwa.AspectRatio

class CropIwaOverlayConfig internal constructor(private val onApply: () -> Unit) {
    internal var cornerColor = Color.WHITE
    internal var aspectRatio = AspectRatio(1, 1)
    internal var frameMinWidth = 0
    internal var frameMinHeight = 0

    fun setCornerColor(color: Int): CropIwaOverlayConfig {
        cornerColor = color
        return this
    }

    fun setDynamicCrop(enabled: Boolean): CropIwaOverlayConfig {
        // Passing true throws here, unlike CropIwa, which then lets the user resize the frame.
        if (enabled) throw UnsupportedOperationException("the crop view stand-in has a fixed frame")
        return this
    }

    fun setAspectRatio(ratio: AspectRatio): CropIwaOverlayConfig {
        aspectRatio = ratio
        return this
    }

    fun setMinHeight(height: Int): CropIwaOverlayConfig {
        frameMinHeight = height
        return this
    }

    fun setMinWidth(width: Int): CropIwaOverlayConfig {
        frameMinWidth = width
        return this
    }

    fun apply() = onApply()
}
