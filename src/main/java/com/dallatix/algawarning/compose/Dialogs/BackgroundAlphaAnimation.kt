/*
 * Fades the background alpha state linearly to 1 over 400 ms, suspending until done.
 */
package com.dallatix.algawarning.compose.Dialogs

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

internal suspend fun animateBackgroundAlpha(alphaForBackgroundState: MutableState<Float>) {
    // Tween time is fixed, so resuming from 0.5 still takes 400 ms, moving half as fast.
    animate(
        initialValue = alphaForBackgroundState.value,
        targetValue = 1f,
        initialVelocity = 0f,
        animationSpec = tween(
            durationMillis = 400,
            easing = LinearEasing
        ),
        block = BackgroundAlphaUpdater(alphaForBackgroundState)
    )
}
