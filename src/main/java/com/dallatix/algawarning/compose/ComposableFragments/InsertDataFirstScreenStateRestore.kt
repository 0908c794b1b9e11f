/*
 * Rebuilds the screen state from the list that InsertDataFirstScreenStateSave produces. It reads
 * each field at a fixed index and puts the date, location and description strings back into
 * mutable states.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import androidx.compose.runtime.mutableStateOf

import com.dallatix.algawarning.dataSource.PostViewModel

object InsertDataFirstScreenStateRestore : (List<Any?>) -> InsertDataFirstScreenState {
    override fun invoke(list: List<Any?>): InsertDataFirstScreenState {
        // The indexes must match the save order. A shorter list or a wrong type throws instead of
        // returning a partial state.
        val model = list[0] as PostViewModel
        val date = mutableStateOf(list[1] as String)
        val myDay = (list[2] as Int)
        val myMonth = (list[3] as Int)
        val myYear = (list[4] as Int)
        val location = mutableStateOf(list[5] as String)
        val description = mutableStateOf(list[6] as String)
        // The constructor takes its fields in a different order from the saved list, and
        // description is passed by name.
        return InsertDataFirstScreenState(
            model,
            myDay,
            myMonth,
            myYear,
            location,
            date,
            description = description
        )
    }
}
