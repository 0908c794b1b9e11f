package com.example.Alga.ComposableFragments

import androidx.compose.material.ScaffoldState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.dallatix.algawarning.compose.ServicesProviders.ActivityProvider
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.compose.CameraPositionState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import kotlin.jvm.internal.Ref

/**
 * Lifecycle observer that polls the map camera while resumed. Scopes sit in Ref holders so the
 * replacements made here are visible to whoever shares the holders.
 */
class MapStateListener(
    private val pollingScope: Ref.ObjectRef<CoroutineScope?>,
    private val searchScope: Ref.ObjectRef<CoroutineScope?>,
    private val isToAnimate: Boolean,
    private val camerState: CameraPositionState,
    private val startResearch: suspend () -> Unit,
    private val getPosts: suspend (LatLngBounds, () -> Unit) -> Unit,
    private val scopeForSnackBar: Ref.ObjectRef<CoroutineScope>,
    private val isToRefresh: Int,
    private val scaffold: ScaffoldState
):LifecycleEventObserver {
    // The bounds of the search launched last, so a tick at rest leaves a running search for them
    // to finish.
    private var searched: LatLngBounds? = null
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        this.let { listener ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // A new scope on every resume, since a scope cancelled at ON_STOP cannot start new
                // coroutines.
                pollingScope.element = CoroutineScope(Dispatchers.IO)
                searchScope.element = CoroutineScope(Dispatchers.IO)
                pollingScope.element!!.launch {
                    // The first tick comes one second after resume.
                    delay(1000L)
                    // Polls the camera once per second until the scope is cancelled
                    do {
                        if (isToAnimate) {
                            // onUiTick reads camera state and the projection, so it is posted to
                            // the UI thread; this throws if no activity is set.
                            ActivityProvider.activity!!.runOnUiThread {
                                listener.onUiTick(
                                    scaffold = scaffold,
                                    searchScope = searchScope,
                                    state = camerState,
                                    startResearch = startResearch,
                                    snackBarScope = scopeForSnackBar,
                                    getPosts = getPosts,
                                    refresh = isToRefresh,
                                )
                            }
                        }
                        delay(1000L)
                    } while (true)
                }
            }

            // Cancelling pollingScope ends the polling loop at its next delay; cancelling
            // searchScope stops any search in flight.
            if(event == Lifecycle.Event.ON_STOP) {
                pollingScope.element!!.cancel()
                searchScope.element!!.cancel()
            }

        }
    }

    private fun onUiTick(
        searchScope: Ref.ObjectRef<CoroutineScope?>,
        state: CameraPositionState,
        startResearch: suspend () -> Unit,
        getPosts: suspend (LatLngBounds, ()->Unit) -> Unit,
        snackBarScope: Ref.ObjectRef<CoroutineScope>,
        refresh: Int,
        scaffold: ScaffoldState,
    ) {
        // Search only when the camera is at rest and a projection exists.
        if(state.projection != null && !state.isMoving) {
            val latLngBounds = state.projection!!.visibleRegion.latLngBounds
            // A running search for other bounds is cancelled and its scope replaced, so only the
            // latest visible bounds are fetched.
            if (searchScope.element!!.coroutineContext[Job]!!.children.any()) {
                if (latLngBounds == searched) return
                searchScope.element!!.cancel()
                searchScope.element = CoroutineScope(Dispatchers.IO)
            }
            searched = latLngBounds
            searchScope.element!!.launch {
                startResearch()
                getPosts(latLngBounds) {
                    // SnackbarLauncher is a function object, which is called here.
                    SnackbarLauncher(snackBarScope, refresh, scaffold)()
                }
            }
        }
    }
}
