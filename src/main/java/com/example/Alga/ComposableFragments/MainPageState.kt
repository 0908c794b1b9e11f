package com.example.Alga.ComposableFragments

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import com.google.accompanist.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainPageState {

    fun openButtons(isToCloseCard: Boolean, pager: PagerState) {
        // Each child launch runs concurrently on the main thread, so all animations start together
        // instead of one after another.
        CoroutineScope(Dispatchers.Main).launch {
            if (isToCloseCard) launch {
                scrollPagerToStart(pager)
            }

            launch {
                animateMapPadding()
            }

            launch {
                // Each animation starts from the current value, so a call made mid-animation
                // carries on from where it is without jumping. Frames are truncated to Int.
                animate(
                    initialValue = addingButtonPadding.value.toFloat(),
                    targetValue = 169f,
                    initialVelocity = 0f,
                    animationSpec = tween(200, easing = FastOutSlowInEasing)
                ) { value, _ ->
                    addingButtonPadding.value = value.toInt()
                }
            }

            launch {
                animate(
                    initialValue = exitButtonPadding.value.toFloat(),
                    targetValue = 242f,
                    initialVelocity = 0f,
                    animationSpec = tween(200, easing = FastOutSlowInEasing)
                ) { value, _ ->
                    exitButtonPadding.value = value.toInt()
                }
            }

            launch {
                animate(
                    initialValue = alphaForButtons.value,
                    targetValue = 1f,
                    initialVelocity = 0f,
                    animationSpec = tween(200, easing = FastOutSlowInEasing)
                ) { value, _ -> alphaForButtons.value = value }
            }
        }
    }

    fun openCard(pagerState: PagerState) {
        CoroutineScope(Dispatchers.Main).launch {
            launch {
                pagerState.scrollToPage(0)
            }

            // The card takes 300 ms, while the button animations take 200 ms.
            launch {
                animate(
                    initialValue = paddingForCard.value.toFloat(),
                    targetValue = 106f,
                    initialVelocity = 0f,
                    animationSpec = tween(300)
                ) { value, _ -> paddingForCard.value = value.toInt() }
            }

            launch {
                if (mapButtonPadding.value != 20) { closeButtons() }
            }
        }
    }

    /**
     * Matches animate's (value, velocity) callback. Velocity is ignored.
     */
    private fun positionOfGuidelineUpdater() : ((Float, Float) -> Unit) = { value, _ ->
        positionOfGuideline.value = value }
}
