/*
 * Function object that forwards each click to the state's LocationClick method.
 */
package com.dallatix.algawarning.compose.ComposableFragments

class LocationClickHandler(
    private val state: InsertDataFirstScreenState
) : () -> Unit {
    override fun invoke() {
        state.LocationClick()
    }
}
