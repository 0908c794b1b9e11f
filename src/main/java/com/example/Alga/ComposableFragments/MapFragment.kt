/*
 * Draws a Google map of post markers and keeps it in step with the screen's loading state. When a
 * new location arrives outside animate mode, the camera moves there and the posts inside the
 * visible bounds are fetched on a fresh search scope. While the composable is in composition, a
 * MapStateListener is registered as a lifecycle observer and given the camera state, the coroutine
 * scopes and the loading callbacks. The isToRefresh code decides whether the spinner shows and
 * which snackbar message appears. MapFragmentSaver and RememberMapFragmentState keep the fragment
 * state across recreation.
 */
package com.example.Alga.ComposableFragments

import android.annotation.SuppressLint
import android.location.Location

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Snackbar
import androidx.compose.material.SnackbarDuration
import androidx.compose.material.SnackbarHost
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout

import com.dallatix.algawarning.R
import com.dallatix.algawarning.compose.ServicesProviders.ActivityProvider
import com.dallatix.algawarning.dataSource.PostViewModel
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.compose.CameraPositionState
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MapProperties
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * Renders the map for list, giving the marker at index actual the selectedPin icon and every other
 * marker unselcetedPin. getPosts receives the visible bounds and a completion callback, and
 * selectedToShow receives the index of a tapped marker.
 */
@OptIn(ExperimentalMaterialApi::class)
@ExperimentalPermissionsApi
@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun Map(
    isToRefresh: Int,
    isToAnimate: Boolean,
    list: List<PostViewModel>? = arrayListOf(),
    unselcetedPin: BitmapDescriptor?,
    selectedPin: BitmapDescriptor?,
    actual: Int,
    startResearch: suspend () -> Unit,
    location: Location?,
    selectedToShow: (Int) -> Unit,
    permissionState: PermissionState,
    requestPermission: () -> Unit,
    getPosts: suspend (LatLngBounds, () -> Unit) -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    // The camera position is saved with CameraPositionState.Saver, so the map keeps its view
    // across configuration changes instead of resetting to the default camera.
    val cameraPositionState = rememberSaveable(saver = CameraPositionState.Saver) {
        CameraPositionState()
    }
    val pollingScope = CoroutineScope(Dispatchers.IO)
    // Held in remembered state so a later search can cancel this scope and replace it, keeping at
    // most one post load running from this effect.
    var searchScope by remember { mutableStateOf(CoroutineScope(Dispatchers.IO)) }
    var scopeForSnackBar = CoroutineScope(Dispatchers.IO)
    val context = LocalContext.current
    var positionForGuideline by remember {
        mutableStateOf(0f)
    }
    var heightforGuideline by remember {
        mutableStateOf(0f)
    }
    var snackbarMessage by remember {
        mutableStateOf("")
    }

    var snackbarleftIcon by remember {
        mutableStateOf<ImageVector?>(null)
    }
    val snackbarState = rememberScaffoldState()

    // Keyed on location, so the block restarts only when a different Location object is passed. In
    // animate mode the camera is not moved here.
    LaunchedEffect(key1 = location) {
        if (location != null && !isToAnimate) {
            launch {
                cameraPositionState.animate(
                    CameraUpdateFactory.newLatLng(LatLng(location.latitude, location.longitude))
                )
                // The projection is null until the map has been laid out; with no bounds, no
                // search is started.
                val bounds = cameraPositionState.projection?.visibleRegion?.latLngBounds
                if (bounds != null) {
                    // Restart the post loading for the new visible area
                    searchScope.cancel()
                    searchScope = CoroutineScope(Dispatchers.IO)
                    searchScope.launch {
                        // The callback captures isToRefresh as it was when this effect started. If
                        // that value was not LOADING_IN_PROGRESS, the callback dismisses whatever
                        // snackbar is showing.
                        getPosts(bounds) {
                            scopeForSnackBar.launch {
                                if (isToRefresh != MapFragmentState.LOADING_IN_PROGRESS) {
                                    snackbarState.snackbarHostState.currentSnackbarData?.dismiss()
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // The key is isToAnimate, so the listener is set up again when that flag changes. While resumed
    // it polls the camera and, when the camera rests, loads the posts of the visible area.
    DisposableEffect(key1 = isToAnimate) {
        // The listener is built from the scopes and the isToRefresh value of the current
        // composition. Because the effect is keyed on isToAnimate, it is rebuilt only when that
        // flag changes.
        val listener = MapStateListener(
            Ref.ObjectRef<CoroutineScope?>().apply { element = pollingScope },
            Ref.ObjectRef<CoroutineScope?>().apply { element = searchScope },
            isToAnimate, cameraPositionState, startResearch, getPosts,
            Ref.ObjectRef<CoroutineScope>().apply { element = scopeForSnackBar },
            isToRefresh, snackbarState
        )
        lifecycleOwner.lifecycle.addObserver(listener)
        // DisposableEffect needs this result as its last expression; its dispose runs when
        // isToAnimate changes or the map leaves composition.
        ObserverDisposable(lifecycleOwner, listener)
    }

    val config = LocalConfiguration.current
    // Each snackbar gets this much top padding, which pushes it toward the bottom of the screen;
    // on an 800dp screen the padding is 800 - 50 - 90 = 660dp.
    val maxHeight = config.screenHeightDp - 50 - 90

    Scaffold(modifier = Modifier.fillMaxSize(),
        scaffoldState = snackbarState,
        snackbarHost = {
            SnackbarHost(it) { data ->
                Snackbar(modifier = Modifier.padding(top = maxHeight.dp)) {
                    Text(text = data.message)
                }
            }
        }) {
        ConstraintLayout(modifier = Modifier.fillMaxSize()) {
            val (map, locationButton, loader) = createRefs()
            // The location button is anchored to this guideline, positionForGuideline dp below the
            // top of the layout.
            val guideline = createGuidelineFromTop(positionForGuideline.dp)
            GoogleMap(
                modifier = Modifier.constrainAs(map) {
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                },
                cameraPositionState = cameraPositionState,
                properties = MapProperties(isMyLocationEnabled = permissionState.hasPermission)
            ) {
                // One marker is drawn per post, in list order, so the marker's index matches the
                // index passed to selectedToShow and compared with actual. A null list draws no
                // markers.
                list?.forEachIndexed { index, post ->
                    Marker(
                        state = MarkerState(position = LatLng(post.latitude, post.longitude)),
                        icon = if (index == actual) selectedPin else unselcetedPin,
                        onClick = {
                            selectedToShow(index)
                            false
                        }
                    )
                }
            }
            // The spinner is composed only while a load is in progress; for every other state it
            // is absent.
            if (isToRefresh == MapFragmentState.LOADING_IN_PROGRESS) {
                CircularProgressIndicator(
                    modifier = Modifier.constrainAs(loader) {
                        top.linkTo(parent.top)
                        centerHorizontallyTo(parent)
                    }
                )
            }
            // The button appears only in animate mode. Its click asks for the location permission
            // only while that permission is missing; once it is granted, the click does nothing.
            if (isToAnimate) {
                IconButton(
                    onClick = {
                        if (!permissionState.hasPermission) {
                            requestPermission()
                        }
                    },
                    interactionSource = interactionSource,
                    modifier = Modifier.constrainAs(locationButton) {
                        top.linkTo(guideline)
                        end.linkTo(parent.end)
                    }
                ) {
                    Icon(imageVector = Icons.Default.LocationOn, contentDescription = null)
                }
            }
        }
    }
    // Restarts on each change of isToRefresh. A snackbar is shown only for a finished outcome:
    // completed, crashed or no items found. An unmatched value produces an empty message.
    LaunchedEffect(key1 = isToRefresh) {
        if (isToRefresh != MapFragmentState.LOADING_IN_PROGRESS && isToRefresh != MapFragmentState.LOADING_NOT_YET_STARTED) {
            val message = when (isToRefresh) {
                // The strings come from the activity held by ActivityProvider; the !! throws if
                // that activity is null when this runs.
                MapFragmentState.LOADING_COMPLETED -> ActivityProvider.activity!!.resources.getString(
                    R.string.map_completedMessage
                )
                MapFragmentState.LOADING_CRASHED -> ActivityProvider.activity!!.resources.getString(R.string.map_errorMessage)
                MapFragmentState.NO_ITEMS_FOUND -> ActivityProvider.activity!!.resources.getString(
                    R.string.map_noElementsMessage
                )
                else -> ""
            }
            println("stampo")
            // showSnackbar suspends until the Short duration ends or the snackbar is dismissed. A
            // new isToRefresh value cancels this coroutine while it waits.
            snackbarState.snackbarHostState.showSnackbar(
                message = message,
                actionLabel = "",
                duration = SnackbarDuration.Short
            )
        }
    }
}

/**
 * Saves the three state values as a list in a fixed order. restore reads and casts them back by
 * index, so both lambdas must keep the same order and types.
 */
val MapFragmentSaver = Saver<MapFragmentState, List<Any>>(
    save = { state ->
        listOf(state.isToRefresh.value, state.isToanimate.value, state.actualState.value)
    },
    restore = { items ->
        MapFragmentState().apply {
            isToRefresh.value = items[0] as Int
            isToanimate.value = items[1] as Boolean
            actualState.value = items[2] as Int
        }
    }
)

@Composable
fun RememberMapFragmentState(): MapFragmentState {
    // The state is restored through MapFragmentSaver after recreation; a new MapFragmentState is
    // built only when there is nothing saved.
    return rememberSaveable(saver = MapFragmentSaver) {
        MapFragmentState()
    }
}
