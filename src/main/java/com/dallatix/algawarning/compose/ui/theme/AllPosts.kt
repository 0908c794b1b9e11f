/*
 * Keeps a paged list of posts as Compose state and fills it through DataProvider.getPosts,
 * reporting progress through two integer state codes. The job field is a shared busy flag: each
 * loader runs only while it is null, sets it to a new IO scope, and each result callback clears it
 * again. init starts with the first page and asks for later pages once the first load is complete.
 * update reloads from page one, and Init calls it whenever the screen resumes after a completed
 * load. AllPostsSaver and rememberAllPostsModel keep the list, page and status codes across
 * recreation.
 */
package com.dallatix.algawarning.compose.ui.theme

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dallatix.algawarning.compose.ServicesProviders.DataProvider
import com.dallatix.algawarning.dataSource.PostViewModel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * The page field is the next page to fetch. Reload is true only while update is fetching.
 */
class AllPosts(val posts : SnapshotStateList<PostViewModel> = mutableStateListOf(),
                    var isUpdated : MutableState<Boolean> = mutableStateOf(false),
                    var page : Int = 1,
                    var job: CoroutineScope?=null,
                    var pageLoadingState: MutableState<Int> = mutableStateOf(PAGE_LOADING),
                    var firstLoadingState: MutableState<Int> = mutableStateOf(FIRST_NOT_YET_STARTED),
                    var Reload: MutableState<Boolean> = mutableStateOf(false)
) {

    // Loading states: FIRST_* for the first page, PAGE_* for the following pages
    companion object {
        val FIRST_START_LOADING : Int = 0
        /**
         * This is the default value, so it means no first load has been requested yet.
         */
        val FIRST_NOT_YET_STARTED : Int = -1
        val FIRST_CRASH_LOADING : Int = 1
        val FIRST_LOADING_COMPLETE : Int = 2
        val PAGE_LOADING : Int = 3
        val PAGE_LOADING_CRASHED : Int = 4
        val PAGE_LOADING_COMPLETED : Int = 5
    }
    /**
     * This is assigned only by LoadFirst and is not read anywhere in this class.
     */
    var context: Context? = null
    
    
    /**
     * Returns at once if a load is running; otherwise it fetches the current page and appends the
     * results.
     */
    suspend fun LoadMore() {
        if (job == null) {

            pageLoadingState.value = PAGE_LOADING
            // While this field is non-null, later calls to LoadMore, LoadFirst and update do
            // nothing.
            job = CoroutineScope(Dispatchers.IO)
            // Thrown failures set the crash state and clear the busy flag, so a later call can
            // retry.
            val handler = (CoroutineExceptionHandler { _, _ ->
                pageLoadingState.value = PAGE_LOADING_CRASHED
                job = null
            })
            job!!.launch(handler){
                async {
                    DataProvider.getPosts(
                        page,
                        posts.toMutableList(),
                        {
                            posts.addAll(it)
                            // For example, after the first page the field is 2, so this fetch asks
                            // for page 2 and moves it on to 3.
                            page++
                            job = null
                        },
                        {
                            pageLoadingState.value = PAGE_LOADING_COMPLETED
                            job = null
                        },
                        {
                            pageLoadingState.value = PAGE_LOADING_CRASHED
                            job = null
                        }
                    )
                }.await()
            }
        }

    }

    /**
     * Same busy guard as LoadMore, but it always asks for page 1 and reports through
     * firstLoadingState.
     */
    suspend fun LoadFirst(context : Context){
        this.context=context
        if (job == null) {

            firstLoadingState.value = FIRST_START_LOADING
            job = CoroutineScope(Dispatchers.IO)
            val handler = (CoroutineExceptionHandler { _, _ ->
                firstLoadingState.value = FIRST_CRASH_LOADING
                job = null
            })
            job!!.launch(handler){

                async {

                    DataProvider.getPosts(
                        1,
                        posts,
                        {
                            firstLoadingState.value = FIRST_LOADING_COMPLETE
                            posts.addAll(it)
                            // Moves the page from 1 to 2, so the next LoadMore asks for page 2.
                            page++
                            job = null
                        },
                        {
                            // No posts at all: the first load is done, and so is the paging.
                            firstLoadingState.value = FIRST_LOADING_COMPLETE
                            pageLoadingState.value = PAGE_LOADING_COMPLETED
                            job = null
                        },
                        {
                            firstLoadingState.value = FIRST_CRASH_LOADING
                            job = null
                        }
                    )
                }
            }

        }
    }

    // Scrolls back to the top and replaces the list with a fresh first page
    fun update(finish: () -> Unit
        , lazyState : LazyListState
        , scope: CoroutineScope
    ){
        // Skips the reload if any load is already running.
        if (job == null) {
            job = CoroutineScope(Dispatchers.IO)
            // The scroll runs on the caller's scope, not on the IO scope.
            scope.launch { lazyState.animateScrollToItem(0,0) }
            job!!.launch {
                Reload.value=true
                pageLoadingState.value = PAGE_LOADING
                DataProvider.getPosts(
                    1,
                    ArrayList<PostViewModel>(),
                    {
                        firstLoadingState.value = FIRST_LOADING_COMPLETE
                        // Clearing before adding replaces the old posts instead of appending to
                        // them.
                        posts.clear()
                        posts.addAll(it)
                        // Page 1 has just been loaded, so the next LoadMore fetches page 2.
                        page=2
                        Reload.value=false
                        pageLoadingState.value = PAGE_LOADING
                        job=null
                    },
                    {
                        // No posts at all: the list is empty and has no more pages.
                        posts.clear()
                        Reload.value=false
                        pageLoadingState.value = PAGE_LOADING_COMPLETED
                        job=null
                    },
                    {
                        // On failure the old posts stay in place, and only the flags are reset.
                        Reload.value=false
                        job=null
                    }
                )
            }

        }
    }

    /**
     * Loads the first page until it has completed; after that, it loads another page only when
     * isLast is true and paging has not finished.
     */
    suspend fun init(context: Context, isLast: Boolean, online: Boolean){
        if(firstLoadingState.value!= FIRST_LOADING_COMPLETE){
            LoadFirst(context)
        }else {

            if (isLast && pageLoadingState.value != PAGE_LOADING_COMPLETED) {
                LoadMore()
            }
        }
    }


    // Refreshes the posts whenever the screen is resumed after a completed load
    @Composable
    fun Init(context: Context, lazyState: LazyListState, scope: CoroutineScope){
        val lifecycleOwner = LocalLifecycleOwner.current
        // The Unit key registers the observer once, and onDispose removes it when the effect
        // leaves the composition.
        DisposableEffect(Unit){
            val observer = LifecycleEventObserver{ _, event ->
                if(event == Lifecycle.Event.ON_RESUME){
                    // Reloads only when the first page or the whole paging has completed, so a
                    // resume never starts during an unfinished first load.
                    if(firstLoadingState.value == FIRST_LOADING_COMPLETE || pageLoadingState.value== PAGE_LOADING_COMPLETED) {
                        update({ }, lazyState, scope)
                    }
                }
            }
            lifecycleOwner.lifecycle.addObserver(observer)
            onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }

    }


}

/**
 * Saves values by position: posts, isUpdated, page, pageLoadingState, firstLoadingState. Restore
 * reads them back by the same indices. job, context and Reload are not saved, so they return to
 * their defaults.
 */
val AllPostsSaver = Saver<AllPosts, List<Any>>(
    save = { listOf(it.posts.toMutableList(), it.isUpdated.value, it.page, it.pageLoadingState.value, it.firstLoadingState.value) },
    restore = {
        AllPosts(
            posts = mutableStateListOf<PostViewModel>().also { posts -> posts.addAll(it[0] as MutableList<PostViewModel>) },
            isUpdated = mutableStateOf(it[1] as Boolean),
            page = it[2] as Int,
            pageLoadingState = mutableStateOf(it[3] as Int),
            firstLoadingState = mutableStateOf(it[4] as Int),
        )
    }
)

@Composable
fun rememberAllPostsModel(): AllPosts {
    // The lambda creates an empty model only when there is no saved state; otherwise AllPostsSaver
    // rebuilds it.
    return rememberSaveable(saver = AllPostsSaver) {
        AllPosts()
    }
}
