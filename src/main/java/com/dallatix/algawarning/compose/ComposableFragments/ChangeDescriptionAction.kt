/*
 * Callable that forwards each string it receives to the state's changeDescription.
 */
package com.dallatix.algawarning.compose.ComposableFragments

private class ChangeDescriptionAction(
    private val state: InsertDataState
) : (String) -> Unit {
    override fun invoke(str: String) {
        state.changeDescription(str)
    }
}
