/*
 * Zero-argument callback that asks the map state to request permission.
 */
package com.example.Alga.ComposableFragments

internal class MapPermissionAction(private val mapState:MapFragmentState):() -> Unit
{
    override fun invoke() {
        mapState.requestPermission()
    }

}
