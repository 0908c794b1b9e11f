/*
 * Turns the state's separate day, month and year fields into one Date and hands it to the finish
 * callback.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import java.util.Date

class DateConfirmHandler(
    private val finish: (Date) -> Unit,
    private val state: InsertDataFirstScreenState
) : () -> Unit {
    override fun invoke() {
        finish.invoke(
            Date(
                state.myYear - 1900,
                state.myMonth,
                state.myDay
            )
        )
    }
}
