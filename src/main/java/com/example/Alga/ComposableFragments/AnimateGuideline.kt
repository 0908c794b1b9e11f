package com.example.Alga.ComposableFragments

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.spring

/**
 * Toggles the guideline. Below 0.3 it springs open to 1, otherwise it closes to 0, and each frame
 * goes through positionOfGuidelineUpdater.
 */
suspend fun animateGuideline(state: MainPageState) {
    animate(
        initialValue = state.positionOfGuideline.value,
        targetValue = if (state.positionOfGuideline.value < 0.3f) 1f else 0f,
        animationSpec = spring(dampingRatio = Spring.DampingRatioLowBouncy,
            stiffness = Spring.StiffnessLow),
        block = state.positionOfGuidelineUpdater()
    )
}
