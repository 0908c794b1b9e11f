/*
 * Supplies a fresh default MapFragmentState when nothing saved exists.
 */
package com.example.Alga.ComposableFragments

internal object RememberMapFragmentStateInitializer : Function0<MapFragmentState> {
    override fun invoke(): MapFragmentState =
        MapFragmentState()
}
