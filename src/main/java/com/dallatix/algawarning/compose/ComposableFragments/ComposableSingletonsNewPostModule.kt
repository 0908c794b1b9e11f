package com.dallatix.algawarning.compose.ComposableFragments

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

@Suppress("ObjectPropertyName", "ktlint:standard:function-naming", "ktlint:standard:property-naming")
// No "Kt" ending: the Compose compiler makes a class of that name for the screen's own file.
object `ComposableSingletons$NewPostModule` {
    /**
     * Receives the back stack entry but ignores it, so the destination draws nothing.
     */
    internal var lambda_1: @Composable (NavBackStackEntry) -> Unit = { }
}
