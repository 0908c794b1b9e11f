/*
 * Forwards each typed location string to the state's onLocationChange method.
 */
package com.dallatix.algawarning.compose.ComposableFragments

class LocationChangeHandler(
    private val state: InsertDataFirstScreenState
) : (String) -> Unit {
    override fun invoke(locationString: String) {
        state.onLocationChange(locationString)
    }
}
