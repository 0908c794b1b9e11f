package com.dallatix.algawarning.compose.Dialogs

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableState

internal suspend fun animateScaleY(scaleYState: MutableState<Float>) {
    // Starting from the current value lets a restart resume mid-flight without a jump.
    // Suspends until settled at 1; damping 0.75 overshoots slightly past 1 first.
    animate(
        initialValue = scaleYState.value,
        targetValue = 1f,
        initialVelocity = 0f,
        animationSpec = spring(stiffness = 200f, dampingRatio = 0.75f),
        block = ScaleYUpdater(scaleYState)
    )
}
