/*
 * Shows posts in a full-screen lazy column on white, scrolled by the caller's LazyListState, with
 * rows built by RecyclerItems from the shared AllPosts holder, refresh state, online flag, post
 * count, edit callback and loading state.
 */
package com.example.Alga.ComposableFragments

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.dallatix.algawarning.compose.ui.theme.AllPosts
import com.dallatix.algawarning.dataSource.PostViewModel
import com.google.accompanist.swiperefresh.SwipeRefreshState

import kotlin.jvm.internal.Ref

/**
 * RecyclerItems runs during composition and its return value becomes the LazyColumn content
 * lambda, so it must return a LazyListScope extension rather than emit items itself.
 */
@ExperimentalMaterial3Api
@ExperimentalMaterialApi
@Composable
fun RecyclerLazyColumn(
    lazyState: LazyListState,
    state: Ref.ObjectRef<AllPosts>,
    swipe: SwipeRefreshState,
    online: Boolean,
    postCount: Int,
    editExisting: (post: PostViewModel) -> Unit,
    isLoading: State<Boolean>
) {
    // Every argument, including postCount, is forwarded, so a new value in any of them recomposes this
    // list and rebuilds its content.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        state = lazyState,
        content = RecyclerItems(state, swipe, online, postCount, editExisting, isLoading)
    )
}
