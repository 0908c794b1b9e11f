package com.dallatix.algawarning.compose.Dialogs

import androidx.compose.runtime.MutableState

// Animation frame callback that stores the current alpha value.
internal class AlphaSetter(private val alphaState: MutableState<Float>) : (Float, Float) -> Unit {
    /**
     * Velocity is ignored; each frame just overwrites the stored alpha.
     */
    override fun invoke(value: Float, velocity: Float) {
        alphaState.value = value
    }
}
