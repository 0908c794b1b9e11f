package com.dallatix.algawarning.compose.ComposableFragments

import androidx.compose.runtime.saveable.SaverScope

object InsertDataFirstScreenStateSave : (SaverScope, InsertDataFirstScreenState) -> List<Any?> {
    /**
     * InsertDataFirstScreenStateRestore reads this list by index, so the order here must match it
     * exactly.
     */
    override fun invoke(p1: SaverScope, p2: InsertDataFirstScreenState): List<Any?> =
        listOf(
            p2.model,
            p2.date.value,
            p2.myDay,
            p2.myMonth,
            p2.myYear,
            p2.location.value,
            p2.description.value
        )
}
