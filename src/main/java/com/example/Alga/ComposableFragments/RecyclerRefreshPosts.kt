/*
 * Forwards a pull-to-refresh to AllPosts.update, passing an empty lambda first, then the list
 * state and the coroutine scope.
 */
package com.example.Alga.ComposableFragments

import androidx.compose.foundation.lazy.LazyListState

import com.dallatix.algawarning.compose.ui.theme.AllPosts

import kotlinx.coroutines.CoroutineScope

/**
 * Pull to refresh: scrolls back to the top and replaces the list with a fresh first page.
 */
fun refreshPosts(state: AllPosts, lazyState: LazyListState, scope: CoroutineScope) {
    state.update({ }, lazyState, scope)
}
