/*
 * Animation callback that stores each value, truncated toward zero, as the adding button padding.
 */
package com.example.Alga.ComposableFragments

internal class AddingButtonPaddingUpdater(private val state: MainPageState): (Float, Float) -> Unit {
    override fun invoke(value: Float, velocity: Float) {
        state.addingButtonPadding.value = value.toInt()
    }
}
