/*
 * A do-nothing Function0 for places that need a close-card callback but should not react.
 */
package com.example.Alga.ComposableFragments

/**
 * Invoking this has no effect, and as a singleton object it holds no state between calls.
 */
internal object EmptyCloseCardAction : Function0<Unit> {
    override fun invoke() {

    }
}
