/*
 * Callable that asks the state to fetch an image using the given context.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import android.content.Context

internal class GetImageAction(
    private val path: String,
    private val state: InsertDataState,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // Only the path "i" triggers getImage; any other path makes the call do nothing.
        if (path == "i") state.getImage(context)
    }
}
