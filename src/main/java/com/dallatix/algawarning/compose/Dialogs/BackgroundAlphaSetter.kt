package com.dallatix.algawarning.compose.Dialogs

import androidx.compose.runtime.MutableState

// Animation frame callback that stores the current background alpha value.
internal class BackgroundAlphaSetter(private val alphaForBackgroundState: MutableState<Float>) : (Float, Float) -> Unit {
    /**
     * Velocity is ignored; each frame replaces the stored background alpha.
     */
    override fun invoke(value: Float, velocity: Float) {
        alphaForBackgroundState.value = value
    }
}
