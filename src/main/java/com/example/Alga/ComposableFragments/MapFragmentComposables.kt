/*
 * Provides one shared empty composable lambda for slots that require content but should show
 * nothing, so no new lambda is created for them.
 */
package com.example.Alga.ComposableFragments

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

@Suppress("NonAsciiCharacters")
object MapFragmentComposables {
    /**
     * Empty content; composing it draws nothing.
     */
    internal val emptyContent: @Composable () -> Unit = composableLambdaInstance(-985549907, false) @Composable { } as @Composable () -> Unit
}
