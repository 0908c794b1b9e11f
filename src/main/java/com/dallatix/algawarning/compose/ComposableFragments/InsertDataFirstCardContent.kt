/*
 * Composable function object that reads date, description and location from the shared screen
 * state and renders InsertDataFirstCard with them. Every handler it builds wraps that same state,
 * so selections in the card write back into it and its model. Date confirmation goes through
 * finish.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

import java.util.Date

class InsertDataFirstCardContent(
    val state: InsertDataFirstScreenState,
    val finish: (Date) -> Unit
) : @Composable (Composer, Int) -> Unit {
    @Composable
    override fun invoke(composer: Composer, changed: Int) {
        // Skip recomposition when the inputs are unchanged and the composer allows skipping
        if (!(changed and 0xb == 2 && composer.skipping)) {
            val date = state.date.value
            val description = state.description.value
            val location = state.location.value
            // The value is true only when the location has a non-whitespace character, so an empty
            // or blank location counts as not chosen.
            val isLocationChosen = state.location.value.isNotBlank()
            // New handler objects are built on each recomposition, but all of them point at the
            // same state.
            InsertDataFirstCard(
                RequestDateHandler(state),
                LocationClickHandler(state),
                state,
                location,
                LocationSelectedHandler(state),
                date,
                description,
                DescriptionSelectedHandler(state),
                DateConfirmHandler(finish, state),
                isLocationChosen
            )
        } else {
            // Keeps the card's content from the last composition instead of rebuilding it.
            composer.skipToGroupEnd()
        }
    }
}
