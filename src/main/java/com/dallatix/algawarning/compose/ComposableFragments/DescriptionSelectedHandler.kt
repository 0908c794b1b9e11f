/*
 * Records a chosen description twice: in the observable state the card reads, and in the shared
 * model.
 */
package com.dallatix.algawarning.compose.ComposableFragments

class DescriptionSelectedHandler(
    private val state: InsertDataFirstScreenState
) : (String) -> Unit {
    override fun invoke(descriptionValue: String) {
        state.description.value = descriptionValue
        state.model.description = descriptionValue
    }
}
