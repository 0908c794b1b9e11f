/*
 * Copies each animation frame's value into the shared alpha state; velocity is ignored.
 */
package com.dallatix.algawarning.compose.Dialogs

import androidx.compose.runtime.MutableState

internal class AlphaUpdater(private val alphaState: MutableState<Float>) : (Float, Float) -> Unit {
    override fun invoke(value: Float, velocity: Float) {
        alphaState.value = value
    }
}
