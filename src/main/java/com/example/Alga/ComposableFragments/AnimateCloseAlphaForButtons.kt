/*
 * Suspends while fading the buttons' alpha from its current value to 0 over 200 ms, writing each
 * frame through AlphaForButtonsUpdater.
 */
package com.example.Alga.ComposableFragments

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween

suspend fun animateCloseAlphaForButtons(state: MainPageState) {
    animate(initialValue = state.alphaForButtons.value, targetValue = 0f, animationSpec = tween(durationMillis = 200, easing = FastOutSlowInEasing), block = AlphaForButtonsUpdater(state = state))
}
