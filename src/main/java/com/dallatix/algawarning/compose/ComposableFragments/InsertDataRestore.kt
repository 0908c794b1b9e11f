/*
 * Rebuilds an InsertDataState from the list InsertDataSave produces, reading entries by position,
 * so the index order here must match the save order.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import androidx.compose.runtime.mutableStateOf
import com.dallatix.algawarning.compose.ViewModels.ImagePost

internal object InsertDataRestore : (List<Any?>) -> InsertDataState {
    /**
     * Entries 0 and 1 become new mutable states, entries 2 to 4 are cast to Int and entry 5 to a
     * nullable ImagePost, so a short or wrongly typed list throws.
     */
    override fun invoke(list: List<Any?>): InsertDataState {
        // The boolean constructor parameter keeps its default value.
        return InsertDataState(
            date = mutableStateOf(list[0] as String),
            description = mutableStateOf(list[1] as String),
            myDay = list[2] as Int,
            myMonth = list[3] as Int,
            myYear = list[4] as Int,
            model = list[5] as ImagePost?,
        )
    }
}
