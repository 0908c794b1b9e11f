/*
 * A callable suspend placeholder, so callers can write EmptyStartResearchAction() inside a
 * coroutine.
 */
package com.example.Alga.ComposableFragments

/**
 * A suspend no-op that returns at once without suspending or touching any state.
 */
internal object EmptyStartResearchAction {
    suspend operator fun invoke() {}
}
