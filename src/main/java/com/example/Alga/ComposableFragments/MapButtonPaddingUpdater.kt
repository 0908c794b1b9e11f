/*
 * Animation callback that truncates each value to Int, so 19.7 becomes 19, for the map button
 * padding.
 */
package com.example.Alga.ComposableFragments

internal class MapButtonPaddingUpdater(private val state: MainPageState): (Float, Float) -> Unit {
    override fun invoke(value: Float, velocity: Float) {
        state.mapButtonPadding.value = value.toInt()
    }
}
