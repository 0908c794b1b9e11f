package com.example.Alga.ComposableFragments

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

@Suppress("NonAsciiCharacters")
object `ComposableSingletons$MapFragmentKt` {
    /**
     * Empty content; composing it draws nothing.
     */
    internal val `lambda-1`: @Composable () -> Unit = composableLambdaInstance(-985549907, false) @Composable { } as @Composable () -> Unit
}
