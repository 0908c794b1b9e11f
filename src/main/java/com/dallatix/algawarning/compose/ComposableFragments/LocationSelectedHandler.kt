/*
 * Stores a chosen location both in the observable location state and as the model's address.
 */
package com.dallatix.algawarning.compose.ComposableFragments

class LocationSelectedHandler(
    private val state: InsertDataFirstScreenState
) : (String) -> Unit {
    override fun invoke(locationResult: String) {
        state.location.value = locationResult
        state.model.address = locationResult
    }
}
