/*
 * Animation callback that stores each value, truncated to Int, as the exit button padding.
 */
package com.example.Alga.ComposableFragments

internal class ExitButtonPaddingUpdater(private val state: MainPageState): (Float, Float) -> Unit {
    override fun invoke(value: Float, velocity: Float) {
        state.exitButtonPadding.value = value.toInt()
    }
}
