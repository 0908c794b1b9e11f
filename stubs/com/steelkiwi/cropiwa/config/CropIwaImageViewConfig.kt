/*
 * Stand-in for com.steelkiwi.cropiwa.config.CropIwaImageViewConfig (CropIwa is not served),
 * written from the app's callers: how the image sits under the crop frame. The setters take
 * effect on apply(). Scales are zoom factors over the initial position.
 */
package com.steelkiwi.cropiwa.config

class CropIwaImageViewConfig internal constructor(private val onApply: () -> Unit) {
    internal var initialPosition = InitialPosition.CENTER_CROP
    internal var scaleEnabled = true
    internal var translationEnabled = true
    internal var zoomMin = 1f
    internal var zoomMax = 3f
    internal var zoom = 1f

    fun setImageInitialPosition(position: InitialPosition): CropIwaImageViewConfig {
        initialPosition = position
        return this
    }

    fun setImageScaleEnabled(enabled: Boolean): CropIwaImageViewConfig {
        scaleEnabled = enabled
        return this
    }

    fun setImageTranslationEnabled(enabled: Boolean): CropIwaImageViewConfig {
        translationEnabled = enabled
        return this
    }

    fun setMinScale(scale: Float): CropIwaImageViewConfig {
        zoomMin = scale
        return this
    }

    fun setMaxScale(scale: Float): CropIwaImageViewConfig {
        zoomMax = scale
        return this
    }

    fun setScale(scale: Float): CropIwaImageViewConfig {
        zoom = scale
        return this
    }

    fun apply() = onApply()
}
