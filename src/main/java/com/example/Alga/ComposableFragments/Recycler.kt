/*
 * Renders a paged list of posts whose loading progress lives in an AllPosts state object. Recycler
 * hands that object the list state and coroutine scope, then watches the list's scroll position
 * and the online flag to decide when loadPosts runs. Until the first load completes it shows a
 * spinner or, on any other outcome, ListErrorPage, whose pull-to-refresh calls retryLoad. After
 * that it shows the list with pull-to-refresh, which calls refreshPosts.
 */
package com.example.Alga.ComposableFragments

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarDuration
import androidx.compose.material.SnackbarHost
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import com.dallatix.algawarning.compose.ui.theme.AllPosts
import com.dallatix.algawarning.dataSource.PostViewModel
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import kotlinx.coroutines.launch

@Composable
fun Recycler(
    name: String,
    EditExisting: (PostViewModel) -> Unit,
    online: Boolean,
    state: AllPosts
) {
    val lazyState = rememberLazyListState()
    val context = LocalContext.current
    val scaffoldState = rememberScaffoldState()
    val coroutineScope = rememberCoroutineScope()
    // Runs on every recomposition of Recycler, not once, each time passing the current context,
    // list state and scope to the state object.
    state.Init(context, lazyState, coroutineScope)
    // True when the first load is done, more pages remain and the last item is visible
    val isLast = remember {
        // derivedStateOf recomputes on every scroll but only triggers recomposition when the
        // boolean flips. With 20 items and index 19 visible it is true, with index 18 it is false.
        // On an empty list lastOrNull is null, which never equals -1, so it stays false.
        derivedStateOf {
            state.firstLoadingState.value == AllPosts.FIRST_LOADING_COMPLETE
                    && state.pageLoadingState.value != AllPosts.PAGE_LOADING_COMPLETED &&
                    (lazyState.layoutInfo.visibleItemsInfo.lastOrNull()?.index == lazyState.layoutInfo.totalItemsCount - 1)
        }
    }
    // True only while paging is in a state other than completed or crashed.
    val isLoading = remember {
        derivedStateOf {
            state.pageLoadingState.value != AllPosts.PAGE_LOADING_COMPLETED
                    && state.pageLoadingState.value != AllPosts.PAGE_LOADING_CRASHED
        }
    }
    // Keys on the boolean value and on online, so a change to either cancels the running effect
    // and starts a new load attempt. The State object itself is passed so loadPosts can read its
    // latest value.
    LaunchedEffect(isLast.value, online) {
        launch {
            loadPosts(state, context, online, isLast)
        }
    }
    // Seeded from state.Reload on each composition so the refresh indicator follows that flag.
    val swipeState = rememberSwipeRefreshState(state.Reload.value)
    Scaffold(
        scaffoldState = scaffoldState
    ) {
        // Every first-load value other than complete falls to the else branch.
        if (state.firstLoadingState.value == AllPosts.FIRST_LOADING_COMPLETE) {
            SwipeRefresh(
                state = swipeState,
                onRefresh = {
                    refreshPosts(state, lazyState, coroutineScope)
                },
            ) {
                RecyclerContent(
                    lazyState,
                    state,
                    swipeState,
                    online,
                    EditExisting,
                    isLoading
                )
            }
        } else {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White),
                contentAlignment = Alignment.Center
            ) {
                // Both not-started and started count as still loading. Any remaining value is
                // treated as a failed first load.
                if (state.firstLoadingState.value == AllPosts.FIRST_START_LOADING || state.firstLoadingState.value == AllPosts.FIRST_NOT_YET_STARTED) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .fillMaxHeight(0.1f)
                            .aspectRatio(1.1f),
                    )
                } else {
                    ListErrorPage {
                        retryLoad(state, context)
                    }
                }
            }
        }
    }
}

@Composable
fun ListErrorPage(retry: () -> Unit) {
    // isRefreshing stays false, so a pull runs retry without leaving a spinner on this page.
    val swipeState = rememberSwipeRefreshState(isRefreshing = false)
    val scaffoldState = rememberScaffoldState()
    // Unit as the key runs this once per entry into composition. showSnackbar suspends until the
    // snackbar is dismissed or its long duration ends.
    LaunchedEffect(key1 = Unit) {
        scaffoldState.snackbarHostState.showSnackbar(
            message = "",
            actionLabel = "",
            duration = SnackbarDuration.Long
        )
    }
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        scaffoldState = scaffoldState,
        snackbarHost = RecyclerComposables.errorSnackbarHost
    ) {
        // Taken from the device configuration rather than from measured layout, and passed through
        // to the error content.
        val screenHeightDp = LocalConfiguration.current.screenHeightDp
        SwipeRefresh(
            state = swipeState,
            onRefresh = retry,
            modifier = Modifier.fillMaxSize()
        ) {
            ListErrorContent(
                screenHeight = screenHeightDp
            )
        }
    }
}
