/*
 * Tracks the loading of one post for editing. It fetches the post through DataProvider.getPost,
 * keeps the first result in modelToEdit and records the outcome in actual. Init starts the first
 * load from composition. retry starts a later load from ordinary code. Both use the shared scope,
 * which each callback sets to null, and retry launches only while scope is null.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.dallatix.algawarning.compose.ServicesProviders.DataProvider
import com.dallatix.algawarning.dataSource.PostViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class InsertNewImageModuleState(
    var modelToEdit: MutableState<PostViewModel?> = mutableStateOf(null),
    var actual: MutableState<Int> = mutableStateOf(NOT_YET_STARTED_LOADING)
) {

    // Loading states held in [actual]
    companion object {
        val NOT_YET_STARTED_LOADING = 0
        val LOADING_CRASHED = 1
        val LOADING_IN_PROGRESS = 2
        val LOADING_FINSHED = 3
    }

    /**
     * Starts non-null, so retry does nothing until the first load started by Init has reported
     * back and cleared it.
     */
    var scope: CoroutineScope? = CoroutineScope(Dispatchers.IO)

    @Composable
    fun Init(
        context: Context,
        model: PostViewModel
    ) {
        // Restarts whenever actual changes. After the delay it loads only if the state is still
        // NOT_YET_STARTED_LOADING, so reaching crashed or finished triggers no further load.
        LaunchedEffect(
            actual.value
        ) {
            delay(1000L)
            if (actual.value ==
                NOT_YET_STARTED_LOADING
            ) {
                if (scope == null) {
                    scope = CoroutineScope(
                        Dispatchers.IO
                    )
                }
                scope!!.launch {
                    DataProvider.getPost(
                        model.id,
                        {
                            actual.value =
                                LOADING_CRASHED
                            scope = null
                        },
                        {
                            scope = null
                            // Only the first post in the returned list is kept.
                            modelToEdit.value =
                                it[0]
                            actual.value =
                                LOADING_FINSHED
                        }
                    )
                }
            }
        }
    }

    fun retry(
        context: Context,
        model: PostViewModel
    ) {
        if (scope == null) {
            scope =
                CoroutineScope(Dispatchers.IO)
            scope!!.launch {
                // Setting this before the delay moves the state away from NOT_YET_STARTED_LOADING,
                // so Init's restarted effect does not start a second load.
                actual.value = LOADING_IN_PROGRESS
                delay(1000L)
                DataProvider.getPost(
                    model.id,
                    {
                        scope = null
                        actual.value =
                            LOADING_CRASHED
                    },
                    {
                        modelToEdit.value =
                            it[0]
                        scope = null
                        actual.value =
                            LOADING_FINSHED
                    }
                )
            }
        }
    }
}
