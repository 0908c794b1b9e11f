/*
 * Rebuilds a MapFragmentState from the list written by MapFragmentSaveFunction, wrapping each
 * saved value back into Compose state.
 */
package com.example.Alga.ComposableFragments

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.toMutableStateList
import com.dallatix.algawarning.dataSource.PostViewModel

internal object MapFragmentRestoreFunction : Function1<List<Any?>, MapFragmentState> {
    override fun invoke(list: List<Any?>): MapFragmentState {
        // Indices 3 and 4 are read as isinited and isToanimate, matching the save order; the saved
        // coordinates at 5 and 6 are not read here.
        return MapFragmentState(
            listPost = (list[0] as MutableList<PostViewModel>).toMutableStateList(),
            isToRefreshLocation = mutableStateOf(value = list[1] as Boolean),
            actualState = mutableStateOf(value = list[2] as Int),
            isToanimate = mutableStateOf(value = list[4] as Boolean),
            isinited = mutableStateOf(value = list[3] as Boolean),
        )

    }

}
