package com.example.Alga.ComposableFragments

/**
 * A suspend no-op that returns at once without suspending or touching any state.
 */
internal object MainPageLambda4_2_1 {
    suspend operator fun invoke() {}
}
