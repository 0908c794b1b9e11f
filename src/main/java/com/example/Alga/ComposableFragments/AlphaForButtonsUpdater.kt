/*
 * Animation callback that stores each animated value unchanged as the buttons' alpha.
 */
package com.example.Alga.ComposableFragments

internal class AlphaForButtonsUpdater(private val state: MainPageState): (Float, Float) -> Unit {
    override fun invoke(value: Float, velocity: Float) {
        state.alphaForButtons.value = value
    }
}
