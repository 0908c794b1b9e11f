/*
 * Shows a snackbar for a map loading status that is fixed when the launcher is built, and it is
 * used as a plain no-argument callback. It runs the same steps as the callback in
 * CameraAnimationAndPostsLoader, except that the status is a stored Int rather than a State read
 * when the snackbar is launched.
 */
package com.example.Alga.ComposableFragments

import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarDuration
import com.dallatix.algawarning.R
import com.dallatix.algawarning.compose.ServicesProviders.ActivityProvider
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class SnackbarLauncher(
    private val scopeForSnackBar: Ref.ObjectRef<CoroutineScope>,
    private val isToRefresh: Int,
    private val scaffold: ScaffoldState): () -> (Unit) {
    override fun invoke(){
        // Cancelling first replaces any earlier snackbar, so only the latest status is shown.
        scopeForSnackBar.element.cancel();
        scopeForSnackBar.element =
            CoroutineScope(Dispatchers.IO);

        scopeForSnackBar.element.launch {
            // For example, LOADING_CRASHED gives the error text; any status without its own branch
            // gives empty text.
            val text = when(isToRefresh){
                MapFragmentState.LOADING_COMPLETED -> ActivityProvider.activity!!.resources.getString(R.string.map_completedMessage)
                MapFragmentState.LOADING_CRASHED ->ActivityProvider.activity!!.resources.getString(R.string.map_errorMessage)
                MapFragmentState.NO_ITEMS_FOUND ->ActivityProvider.activity!!.resources.getString(R.string.map_noElementsMessage)
                else -> ""
            }
            System.out.println("stampo")
            // nessuna snackbar mentre il caricamento è in corso o non ancora iniziato
            if(isToRefresh != MapFragmentState.LOADING_IN_PROGRESS &&
                isToRefresh != MapFragmentState.LOADING_NOT_YET_STARTED
            )
                // showSnackbar suspends until the snackbar is dismissed or times out, and it is
                // removed early if this scope is cancelled.
                scaffold.snackbarHostState.showSnackbar(
                    message = text,
                    duration = SnackbarDuration.Long,
                    actionLabel = ""
                )
        }
    }}
