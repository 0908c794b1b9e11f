/*
 * Turns an InsertDataState into a positional list for Compose state saving, paired with
 * InsertDataRestore.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import androidx.compose.runtime.saveable.SaverScope

internal object InsertDataSave : (SaverScope, InsertDataState) -> List<Any?> {
    override fun invoke(
        saverScope: SaverScope,
        state: InsertDataState
    ): List<Any?> {
        // Mutable states are unwrapped to their current values, and the order of these six entries
        // is what InsertDataRestore reads back.
        return listOf(
            state.date.value,
            state.description.value,
            state.myDay,
            state.myMonth,
            state.myYear,
            state.model,
        )
    }
}
