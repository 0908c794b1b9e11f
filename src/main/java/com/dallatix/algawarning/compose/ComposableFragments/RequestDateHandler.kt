/*
 * Function object that asks the shared state to request a date on each call.
 */
package com.dallatix.algawarning.compose.ComposableFragments

class RequestDateHandler(
    private val state: InsertDataFirstScreenState
) : () -> Unit {
    override fun invoke() {
        state.requestDate()
    }
}
