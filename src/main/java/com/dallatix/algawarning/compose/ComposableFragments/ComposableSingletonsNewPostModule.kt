package com.dallatix.algawarning.compose.ComposableFragments

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

@Suppress("ObjectPropertyName", "ktlint:standard:function-naming", "ktlint:standard:property-naming")
object `ComposableSingletons$NewPostModuleKt` {
    /**
     * Receives the back stack entry but ignores it, so the destination draws nothing.
     */
    internal var lambda_1: @Composable (NavBackStackEntry) -> Unit = { }
}
