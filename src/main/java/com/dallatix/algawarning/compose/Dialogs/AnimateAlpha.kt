/*
 * Fades an alpha state to zero with a spring and suspends the caller until the animation ends.
 */
package com.dallatix.algawarning.compose.Dialogs

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableState

internal suspend fun resetAlpha(alphaState: MutableState<Float>) {
    // The fade starts from the state's current value, so it can take over a partly finished fade
    // without a jump.
    animate(
        initialValue = alphaState.value,
        targetValue = 0F,
        animationSpec = spring(dampingRatio = Spring.DampingRatioLowBouncy, stiffness = Spring.StiffnessLow),
        block = AlphaSetter(alphaState)
    )
}
