/*
 * Moves the map camera onto the given location and then loads the posts inside the area that the
 * camera shows, reporting the outcome in a snackbar. The class is itself a suspending function
 * value, so callers run it by invoking it inside a coroutine. It shares two mutable scope holders
 * with its caller: the search scope may be replaced before loading, and the snackbar scope is
 * replaced each time the loader runs the completion callback. The camera must finish animating
 * before the bounds are read, and those bounds are what getPosts receives.
 */
package com.example.Alga.ComposableFragments

import android.location.Location
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarDuration
import androidx.compose.runtime.State
import com.dallatix.algawarning.R
import com.dallatix.algawarning.compose.ServicesProviders.ActivityProvider
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.compose.CameraPositionState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * discorso del launcher, è lui che fa partire tutto ed estrae i punti, anche per i riflessi trasmessi alle altre variabili
 */
class CameraAnimationAndPostsLoader (
    private val camerState: CameraPositionState,
    private val location: Location,
    private val searchScope: Ref.ObjectRef<CoroutineScope>,
    private val getPosts: suspend  (LatLngBounds, () -> Unit) -> Unit,
    private val scopeForSnackBar : Ref.ObjectRef<CoroutineScope>,
    private val isToRefresh: State<Int>,
    private val scaffold: ScaffoldState):
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The camera is centred on the location at a fixed zoom of 10, whatever zoom the map had
        // before.
        val cameraUpdate = CameraUpdateFactory.newCameraPosition(
            CameraPosition.Builder().target(LatLng(location.latitude,location.longitude)).zoom(10.0f).build()

        )
        // animate suspends until the move ends, so the projection read below already shows the new
        // position.
        camerState.animate(cameraUpdate)
        // A search scope that is still active is cancelled and swapped for a fresh IO scope, which
        // stops its earlier work; an inactive scope is kept as it is.
        if(searchScope.element!!.isActive){
            searchScope.element!!.cancel();
            searchScope.element = CoroutineScope(Dispatchers.IO);
        }
        // The visible region is read after the animation, so the posts match the area around the
        // location; this throws if the projection is still null.
        val bounds = camerState.projection!!.visibleRegion.latLngBounds

        getPosts(bounds) {
            // Cancelling the old scope drops any snackbar still waiting or on screen, and a
            // cancelled scope cannot launch again, so a new one replaces it.
            scopeForSnackBar.element.cancel();
            scopeForSnackBar.element =
                CoroutineScope(Dispatchers.IO);
            scopeForSnackBar.element.launch {
                // isToRefresh is read once getPosts has finished, so the message tells its result;
                // other values give empty text.
                val status = isToRefresh.value
                val text = when(status){
                    MapFragmentState.LOADING_COMPLETED -> ActivityProvider.activity!!.resources.getString(R.string.map_completedMessage)
                    MapFragmentState.LOADING_CRASHED ->ActivityProvider.activity!!.resources.getString(R.string.map_errorMessage)
                    MapFragmentState.NO_ITEMS_FOUND ->ActivityProvider.activity!!.resources.getString(R.string.map_noElementsMessage)
                    else -> ""
                }
                System.out.println("stampo")
                // nessuna snackbar mentre il caricamento è in corso o non ancora iniziato
                if(status != MapFragmentState.LOADING_IN_PROGRESS &&
                    status != MapFragmentState.LOADING_NOT_YET_STARTED
                )
                    scaffold.snackbarHostState.showSnackbar(
                        message = text,
                        duration = SnackbarDuration.Long,
                        actionLabel = ""
                    )
            }

        }
}}
