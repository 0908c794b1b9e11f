package com.dallatix.algawarning.compose.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable

/**
 * Restore reads the saved list by position, so the order of the five values here must match the
 * indices 0 to 4 below. Every value must be storable in a Bundle.
 */
val AllPostsSaver = Saver<AllPosts, List<Any>>(
    save = { listOf(it.posts.toMutableList(), it.isUpdated.value, it.page, it.pageLoadingState.value, it.firstLoadingState.value) },
    restore = {
        AllPosts(
            posts = mutableStateListOf<Post>().also { posts -> posts.addAll(it[0] as MutableList<Post>) },
            isUpdated = mutableStateOf(it[1] as Boolean),
            page = it[2] as Int,
            pageLoadingState = mutableStateOf(it[3] as Int),
            firstLoadingState = mutableStateOf(it[4] as Int),
        )
    }
)

@Composable
fun rememberAllPostsModel(): AllPosts {
    // The saved state is restored on recreation. AllPosts() is built only when nothing was saved.
    return rememberSaveable(saver = AllPostsSaver) {
        AllPosts()
    }
}
