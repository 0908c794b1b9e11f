/*
 * Holds a navigation destination body that draws nothing.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

/**
 * emptyDestination is a var, so assigning it changes what every later use draws.
 */
@Suppress("ObjectPropertyName", "ktlint:standard:function-naming", "ktlint:standard:property-naming")
object NewPostModuleComposables {
    /**
     * Receives the back stack entry but ignores it, so the destination draws nothing.
     */
    internal var emptyDestination: @Composable (NavBackStackEntry) -> Unit = { }
}
