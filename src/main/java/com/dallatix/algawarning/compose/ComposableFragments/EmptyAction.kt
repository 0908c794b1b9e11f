/*
 * Callback that takes no arguments and does nothing when invoked.
 */
package com.dallatix.algawarning.compose.ComposableFragments

object EmptyAction : () -> Unit {
    override fun invoke() {}
}
