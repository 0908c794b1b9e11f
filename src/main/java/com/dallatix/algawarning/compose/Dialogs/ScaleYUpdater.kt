/*
 * Grow-frame callback for Y scale: stores each value unclamped and ignores velocity.
 */
package com.dallatix.algawarning.compose.Dialogs

import androidx.compose.runtime.MutableState

internal class ScaleYUpdater(private val scaleYState: MutableState<Float>) : (Float, Float) -> Unit {
    override fun invoke(value: Float, velocity: Float) {
        scaleYState.value = value
    }
}
