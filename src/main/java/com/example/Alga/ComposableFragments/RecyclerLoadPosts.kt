/*
 * A thin suspend wrapper over AllPosts.init. It reads the isLast State once, so the load uses the
 * flag as it was when the call began.
 */
package com.example.Alga.ComposableFragments

import android.content.Context
import androidx.compose.runtime.State

import com.dallatix.algawarning.compose.ui.theme.AllPosts

/**
 * Loads the first page until it has arrived, then the next page each time the last item is shown.
 * isLast is read here, when the load starts.
 */
suspend fun loadPosts(state: AllPosts, context: Context, online: Boolean, isLast: State<Boolean>) {
    state.init(context, isLast.value, online)
}
