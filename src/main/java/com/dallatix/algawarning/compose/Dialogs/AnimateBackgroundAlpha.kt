/*
 * Fades a background alpha state to zero with a linear tween and suspends until the tween
 * finishes.
 */
package com.dallatix.algawarning.compose.Dialogs

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

internal suspend fun resetBackgroundAlpha(alphaForBackgroundState: MutableState<Float>) {
    // The tween always lasts 400 ms, whatever the start value. Starting at 0.5, the value is 0.25
    // after 200 ms, and each frame is written through BackgroundAlphaSetter.
    animate(
        initialValue = alphaForBackgroundState.value,
        targetValue = 0F,
        animationSpec = tween(400, easing = LinearEasing, delayMillis = 0),
        block = BackgroundAlphaSetter(alphaForBackgroundState)
    )
}
