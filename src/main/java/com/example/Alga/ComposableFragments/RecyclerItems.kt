/*
 * Returns the lazy list's content block and reaches AllPosts through the Ref holder rather than a
 * fixed list. Each row's image address is ImageApi joined to the media name of the post's first
 * image. The footer combines the isLoading flag with whether the last page has been reached.
 */
package com.example.Alga.ComposableFragments

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.State

import com.dallatix.algawarning.compose.shapes.BottomItem
import com.dallatix.algawarning.compose.shapes.MyItem
import com.dallatix.algawarning.compose.ui.theme.AllPosts
import com.dallatix.algawarning.dataSource.PostViewModel
import com.example.Alga.Utils.ImageApi
import com.google.accompanist.swiperefresh.SwipeRefreshState

import kotlin.jvm.internal.Ref

/**
 * The list's rows: a 40 dp gap, one MyItem per post (its first image, address, date and
 * description; a tap edits it) and a footer with the spinner while a page loads.
 */
fun RecyclerItems(
    state: Ref.ObjectRef<AllPosts>,
    swipe: SwipeRefreshState,
    online: Boolean,
    postCount: Int,
    editExisting: (PostViewModel) -> Unit,
    isLoading: State<Boolean>
): LazyListScope.() -> Unit = {
    item(content = RecyclerComposables.listTopGap)
    itemsIndexed(state.element.posts) { index, post ->
        MyItem(
            ImageApi + post.imagePostList.firstOrNull()?.mediaName.orEmpty(),
            post.address,
            post.date,
            post.description,
            isFirst = index == 0,
            isLast = index == state.element.posts.lastIndex,
            onClick = { editExisting(post) },
            isOnline = online
        )
    }
    item {
        // isLast is true only when pageLoadingState equals PAGE_LOADING_COMPLETED. Both values are
        // read inside this item's content, so only the footer has to recompose when they change.
        BottomItem(
            isLoading = isLoading.value,
            isLast = state.element.pageLoadingState.value == AllPosts.PAGE_LOADING_COMPLETED
        )
    }
}
