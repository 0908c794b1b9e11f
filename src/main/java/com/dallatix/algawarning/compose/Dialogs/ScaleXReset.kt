package com.dallatix.algawarning.compose.Dialogs

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableState

internal suspend fun resetScaleX(scaleXState: MutableState<Float>) {
    // Starting from the current value lets a reset interrupt a grow without jumping.
    // Suspends until settled at 0; damping 0.75 can briefly dip below 0.
    animate(
        initialValue = scaleXState.value,
        targetValue = 0f,
        initialVelocity = 0f,
        animationSpec = spring(stiffness = 200f, dampingRatio = 0.75f),
        block = ScaleXResetUpdater(scaleXState)
    )
}
