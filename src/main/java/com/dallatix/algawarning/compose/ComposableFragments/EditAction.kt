/*
 * A click callback holding the model and a coroutine scope, and passing that scope to launchDialog
 * on every click.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import kotlinx.coroutines.CoroutineScope

/**
 * Delete button of the top bar: opens the dialog that asks whether to leave the editing.
 */
internal class EditAction(
    private val state: ImageEditingModel,
    private val coroutineScope: CoroutineScope
) : () -> Unit {
    override fun invoke() {
        state.launchDialog(coroutineScope)
    }
}
