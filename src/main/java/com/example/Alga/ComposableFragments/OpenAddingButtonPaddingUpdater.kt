/*
 * Animation callback that sets the adding button padding to each value truncated to Int, as
 * AddingButtonPaddingUpdater does.
 */
package com.example.Alga.ComposableFragments

internal class OpenAddingButtonPaddingUpdater(private val state: MainPageState): (Float, Float) -> Unit {
    override fun invoke(value: Float, velocity: Float) {
        state.addingButtonPadding.value = value.toInt()
    }
}
