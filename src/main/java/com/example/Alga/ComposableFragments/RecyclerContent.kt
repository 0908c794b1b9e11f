/*
 * Bridges the sheet's list to RecyclerLazyColumn. It puts the AllPosts into a Ref holder and wraps
 * the edit callback in PostEditCallback before passing everything on.
 */
package com.example.Alga.ComposableFragments

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.dallatix.algawarning.compose.ui.theme.AllPosts
import com.dallatix.algawarning.dataSource.PostViewModel
import com.google.accompanist.swiperefresh.SwipeRefreshState

import kotlin.jvm.internal.Ref

/**
 * The loaded list. The number of posts is handed on as postCount, so a new page rebuilds the items.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterialApi::class)
@Composable
fun RecyclerContent(
    lazyState: LazyListState,
    state: AllPosts,
    swipe: SwipeRefreshState,
    online: Boolean,
    editExisting: (PostViewModel) -> Unit,
    isLoading: State<Boolean>
) {
    // The Ref holds the same AllPosts object, not a copy, so code that reads ref.element sees
    // later changes to its posts and loading state.
    val ref = Ref.ObjectRef<AllPosts>().also { it.element = state }
    // postCount is computed from the current posts on each call.
    RecyclerLazyColumn(lazyState, ref, swipe, online, state.posts.size, PostEditCallback(editExisting), isLoading)
}
