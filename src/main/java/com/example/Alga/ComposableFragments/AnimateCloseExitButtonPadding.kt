/*
 * Suspends while animating the exit button padding from its current value to 20 over 200 ms,
 * writing each frame through ExitButtonPaddingUpdater.
 */
package com.example.Alga.ComposableFragments

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween

suspend fun animateCloseExitButtonPadding(state: MainPageState) {
    animate(initialValue = state.exitButtonPadding.value.toFloat(), targetValue = 20f, animationSpec = tween(durationMillis = 200, easing = FastOutSlowInEasing), block = ExitButtonPaddingUpdater(state = state))
}
