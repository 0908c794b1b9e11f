/*
 * Flattens a MapFragmentState into a list of plain values so a Saver can store it, in the order
 * MapFragmentRestoreFunction reads back.
 */
package com.example.Alga.ComposableFragments

import androidx.compose.runtime.saveable.SaverScope

internal object MapFragmentSaveFunction : Function2<SaverScope, MapFragmentState, List<Any?>> {
    /**
     * A null location saves 0.0 for both latitude and longitude.
     */
    override fun invoke(saverScope: SaverScope, mapFragmentState: MapFragmentState): List<Any?> =
        listOf(
            mapFragmentState.listPost.toMutableList(),
            mapFragmentState.isToRefreshLocation.value,
            mapFragmentState.actualState.value,
            mapFragmentState.isinited.value,
            mapFragmentState.isToanimate.value,
            mapFragmentState.location.value?.latitude ?: 0.0,
            mapFragmentState.location.value?.longitude ?: 0.0,

        )
}
