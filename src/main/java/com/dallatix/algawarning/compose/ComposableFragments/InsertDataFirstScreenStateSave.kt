/*
 * Flattens the screen state into a list for Compose's saveable mechanism.
 * InsertDataFirstScreenStateRestore reads the list back.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import androidx.compose.runtime.saveable.SaverScope

object InsertDataFirstScreenStateSave : (SaverScope, InsertDataFirstScreenState) -> List<Any?> {
    /**
     * Only the plain values of the mutable states are stored. The list order is the index contract
     * used by the restore side.
     */
    override fun invoke(saverScope: SaverScope, state: InsertDataFirstScreenState): List<Any?> =
        listOf(
            state.model,
            state.date.value,
            state.myDay,
            state.myMonth,
            state.myYear,
            state.location.value,
            state.description.value
        )
}
