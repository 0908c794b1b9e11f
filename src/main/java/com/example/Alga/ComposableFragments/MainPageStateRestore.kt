/*
 * Rebuilds a MainPageState from the list that MainPageStateSave produces, wrapping the observable
 * values back into mutable state.
 */
package com.example.Alga.ComposableFragments

import androidx.compose.runtime.mutableStateOf

internal object MainPageStateRestore : (List<Any?>) -> MainPageState
{
override fun invoke(it: List<Any?>): MainPageState {
        // Indices must follow the save order. A shorter list throws IndexOutOfBoundsException, and
        // a wrongly typed entry throws ClassCastException.
        return MainPageState(positionOfGuideline = mutableStateOf(it[0] as Float), textForButton = (it[1] as String), mapButtonPadding = mutableStateOf(it[2] as Int), addingButtonPadding = mutableStateOf(it[3] as Int), exitButtonPadding = mutableStateOf(it[4] as Int), isToOpen = it[5] as Boolean, alphaForButtons = mutableStateOf(it[6] as Float))
    }

}
