/*
 * Animation callback that sets the map button padding to each value truncated to Int, as
 * MapButtonPaddingUpdater does.
 */
package com.example.Alga.ComposableFragments

internal class OpenMapButtonPaddingUpdater(private val state: MainPageState): (Float, Float) -> Unit {
    override fun invoke(value: Float, velocity: Float) {
        state.mapButtonPadding.value = value.toInt()
    }
}
