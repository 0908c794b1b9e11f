/*
 * Suspends while animating the adding button padding from its current value to 20 over 200 ms,
 * writing each frame through AddingButtonPaddingUpdater.
 */
package com.example.Alga.ComposableFragments

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween

suspend fun animateCloseAddingButtonPadding(state: MainPageState) {
    animate(initialValue = state.addingButtonPadding.value.toFloat(), targetValue = 20f, animationSpec = tween(durationMillis = 200, easing = FastOutSlowInEasing), block = AddingButtonPaddingUpdater(state = state))
}
