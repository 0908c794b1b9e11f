/*
 * Suspends while animating the map button padding from its current value to 96 over 200 ms,
 * writing each frame through OpenMapButtonPaddingUpdater.
 */
package com.example.Alga.ComposableFragments

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween

suspend fun animateOpenMapButtonPadding(state: MainPageState) {
    animate(initialValue = state.mapButtonPadding.value.toFloat(), targetValue = 96f, animationSpec = tween(durationMillis = 200, easing = FastOutSlowInEasing), block = OpenMapButtonPaddingUpdater(state = state))
}
