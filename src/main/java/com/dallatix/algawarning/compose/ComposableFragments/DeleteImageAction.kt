/*
 * Callable that calls deleteImage on the held state when invoked.
 */
package com.dallatix.algawarning.compose.ComposableFragments

private class DeleteImageAction(
    private val state: InsertDataState,
) : () -> Unit {
    override fun invoke() {
        state.deleteImage()
    }
}
