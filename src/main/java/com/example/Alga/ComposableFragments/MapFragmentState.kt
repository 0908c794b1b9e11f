/*
 * Holds the observable state of a map screen: the loaded posts, a location status, a loading
 * status code, the caught position and the two marker bitmaps. InitMapFragment runs during
 * composition and stores the location permission state and the context. It also registers a
 * lifecycle observer that loads marker bitmaps and may ask for permission, and it calls
 * ManageListInit, which starts location capture once permission is granted. GetPosts takes the
 * visible bounds and decides on a background coroutine whether to load posts through obtainPosts,
 * whose lambdas write the list and the status codes. permissionState and context are dereferenced
 * with !! elsewhere, so InitMapFragment must have run before GetPosts, requestPermission or
 * initBitmapDescriptors.
 */
package com.example.Alga.ComposableFragments

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.provider.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dallatix.algawarning.compose.ServicesProviders.ActivityProvider
import com.dallatix.algawarning.compose.ServicesProviders.BitmapDescriptorProvider
import com.dallatix.algawarning.compose.ServicesProviders.ConnectionController
import com.dallatix.algawarning.compose.ServicesProviders.DataProvider
import com.dallatix.algawarning.compose.ServicesProviders.GeoHandler
import com.dallatix.algawarning.dataSource.PostViewModel
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.rememberPermissionState
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLngBounds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Every constructor argument defaults to fresh state, so a plain MapFragmentState() is ready to
 * use; bound is a plain var and is not observed by Compose.
 */
@OptIn(ExperimentalPermissionsApi::class)
class MapFragmentState (val listPost: SnapshotStateList<PostViewModel> = mutableStateListOf(), var isToRefreshLocation: MutableState<Boolean> = mutableStateOf(false),
                             var actualState: MutableState<Int> = mutableStateOf(0), var isinited: MutableState<Boolean> = mutableStateOf(false),
                             var isToanimate: MutableState<Boolean> = mutableStateOf(false), var isToRefresh: MutableState<Int> = mutableStateOf(LOADING_NOT_YET_STARTED),
                             var bound: LatLngBounds? = null, val state : MutableState<Int> = mutableStateOf(LOCATION_NOT_CAUGHT_YET), var location: MutableState<Location?> = mutableStateOf(null)) {

    /**
     * Assigned by InitMapFragment and read with !! by initBitmapDescriptors and requestPermission.
     */
    @SuppressLint("StaticFieldLeak")
    var context: Context? = null
    var permissionState: PermissionState? = null
    /**
     * Set to true only by the second lambda in obtainPosts; GetPosts uses it to allow reloading an
     * area that is already covered, once ConnectionController reports a connection.
     */
    var isFailed: Boolean =false
    /**
     * Both stay null until initBitmapDescriptors fills them; a null unselectedMarkerBitmap is what
     * ON_CREATE checks to decide whether to load them.
     */
    val selecetedMarkerBitmap: MutableState<BitmapDescriptor?> = mutableStateOf(null)
    val unselectedMarkerBitmap: MutableState<BitmapDescriptor?> = mutableStateOf(null)
    /**
     * Both scopes run on Dispatchers.IO; GetPosts launches its work on scope.
     */
    var scope : CoroutineScope?
    var scope2 :CoroutineScope
    init {
         scope = CoroutineScope(Dispatchers.IO)
         scope2 = CoroutineScope(Dispatchers.IO)
    }
    @Composable
    fun InitMapFragment(openCard: () -> Unit, CloseCard: () -> Unit,context: Context,isOpened:Boolean) {
        // rememberPermissionState keeps the same object across recompositions, while
        // GeoHandler.hasPermission is copied from it again on every recomposition.
        permissionState = rememberPermissionState(permission =android.Manifest.permission.ACCESS_FINE_LOCATION)

        GeoHandler.hasPermission = permissionState!!.hasPermission
        this.context=context
        val lifecycleOwner = LocalLifecycleOwner.current
        // Keyed on actualState.value, so changing that value removes this observer, calls
        // GeoHandler.dispose and registers a new observer.
        DisposableEffect(key1 = Unit, key2 = actualState.value) {
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_RESUME) {

                }
                // A lifecycle observer added to an already created owner still receives ON_CREATE
                // while it catches up to the current state, so this branch runs on each
                // registration.
                if (event == Lifecycle.Event.ON_CREATE) {
                    // MapsInitializer runs first so that bitmap descriptors can be built; a
                    // non-null unselected bitmap skips both steps on later registrations.
                    if (unselectedMarkerBitmap.value==null) {
                        MapsInitializer.initialize(ActivityProvider.activity!!.applicationContext)
                        initBitmapDescriptors()
                    }
                    // Asks automatically only when permission was never requested, is not granted,
                    // and isOpened is false.
                    if (!permissionState!!.permissionRequested && !permissionState!!.hasPermission) {

                        if(!isOpened){
                        permissionState!!.launchPermissionRequest()}
                    }
                }

            }
            lifecycleOwner.lifecycle.addObserver(observer)
            onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
                GeoHandler.dispose()
            }
        }
        // Runs on every composition of InitMapFragment.
        ManageListInit()
    }

    @OptIn(ExperimentalPermissionsApi::class)
    @Composable
    fun ManageListInit() {
        // remember keeps the GeoHandler.isActive object, whose current value is read below as an
        // effect key.
        val isLocationActive = remember {
            GeoHandler.isActive
        }
        val context = LocalContext.current

        // Restarts whenever location activity, permission or isinited changes.
        LaunchedEffect(isLocationActive.value, permissionState!!.hasPermission,isinited.value) {
            // After a fix sets LOCATION_CAUGHT this path no longer restarts capture; refresh calls
            // initLocation directly whatever the state is.
            if (state.value == LOCATION_NOT_CAUGHT_YET)
                if (permissionState!!.hasPermission) {
                    initLocation(context)
                }

        }
    }

    /**
     * Calls GeoHandler.init and then installs a callback. On the first position it receives, the
     * callback calls GeoHandler.dispose, stores the position in location and sets state to
     * LOCATION_CAUGHT. The when has only an else branch, so the callback is always installed.
     */
    private suspend fun initLocation(context: Context) {
        GeoHandler.init()
        when {
            else -> {
                GeoHandler.callback =
                    {

                            position ->
                        System.out.println("la mia posizione è " + position.latitude + " " + position.longitude)
                        GeoHandler.dispose()
                        location.value = position
                        state.value = LOCATION_CAUGHT

                    }
            }
        }

    }

     /**
      * Compares the four corner coordinates with exact Double equality, so corners that differ by
      * 0.0000001 degrees make it return false.
      */
     fun checkBounds(first :LatLngBounds,second: LatLngBounds): Boolean {
     return first.southwest.latitude==second.southwest.latitude && first.southwest.longitude==second.southwest.longitude && first.northeast.longitude==second.northeast.longitude && first.northeast.latitude==second.northeast.latitude
    }
     /**
      * For example, with a loaded area from (45, 9) to (46, 10), a new area from (45.2, 9.2) to
      * (45.8, 9.8) returns true, but one reaching (46.5, 10) returns false.
      */
     fun checkIfIsOutOfBounds(loadedBound :LatLngBounds, newBound: LatLngBounds): Boolean {
         // True when both corners of newBound lie in loadedBound, so the new area is already covered by the
         // loaded one; GetPosts reloads only when this is false.
         return loadedBound.contains(newBound.northeast)  && loadedBound.contains(newBound.southwest)
     }

    /**
     * Returns as soon as the coroutine is launched, so the load finishes after the caller goes on;
     * funWhenStart is called on that IO coroutine just before obtainPosts.
     */
    suspend fun GetPosts(bounds: LatLngBounds, funWhenStart: () -> Unit,funWhenFinish: () -> Unit) {

            scope!!.launch {
                // Load when nothing was loaded yet, when the new area is not inside the loaded one,
                // or to retry a failed load once the connection is back
                if(bound==null){
                    if(permissionState!!.hasPermission && GeoHandler.isActive.value){
                        // bound is set before loading starts, so later calls compare against this
                        // area even while it is still loading.
                        bound=bounds
                        isFailed=false
                       isToRefresh.value = LOADING_IN_PROGRESS
                        DataProvider.clearRequestes()
                        System.out.println("primo caso")
                        funWhenStart()
                        obtainPosts(bounds, { funWhenFinish() })
                    }
                }else{

                    if(permissionState!!.hasPermission && GeoHandler.isActive.value) {

                        if(!checkIfIsOutOfBounds(bound!!,bounds) ){
                            bound=bounds
                            isFailed=false
                            isToRefresh.value = LOADING_IN_PROGRESS
                            DataProvider.clearRequestes()
                            System.out.println("sceondo caso")
                            funWhenStart()
                            obtainPosts(bounds, { funWhenFinish() })
                        }else if(isFailed && ConnectionController.connectionState.value){
                            bound=bounds
                            isFailed=false
                            System.out.println("terzo caso")
                            isToRefresh.value = LOADING_IN_PROGRESS
                            DataProvider.clearRequestes()
                            funWhenStart()
                            obtainPosts(bounds, { funWhenFinish() })
                        }
                    }
                }

                // Clearing bound while location is inactive makes the next call with location
                // active take the first-load path.
                if(!GeoHandler.isActive.value)
                    bound=null
            }

    }

    /**
     * Hands bounds and three lambdas to DataProvider.getLocations. Each lambda sets isToanimate to
     * true and writes a final status: LOADING_COMPLETED with new posts, LOADING_CRASHED with
     * isFailed set, or NO_ITEMS_FOUND.
     */
    suspend fun obtainPosts(bounds: LatLngBounds, function: () -> Unit) {
        DataProvider.getLocations(
            {
                isFailed=false
                isToanimate.value = true
                isToRefresh.value = LOADING_COMPLETED
                // The list is replaced as a whole, so posts from the previous area do not remain.
                listPost.clear()
                listPost.addAll(it)

            },
            {
                isToRefresh.value = LOADING_IN_PROGRESS
                isFailed=true
                isToanimate.value = true
                isToRefresh.value = LOADING_CRASHED
                    },
            {
                isFailed=false
                isToanimate.value = true
                isToRefresh.value = NO_ITEMS_FOUND

            }, bounds
        )
    }

    /**
     * On first use, the provider builds the descriptors and delivers them through the callback;
     * later calls copy the provider's cached descriptors directly.
     */
    fun initBitmapDescriptors() {
        if(!BitmapDescriptorProvider.areInited()){
            BitmapDescriptorProvider.init(context!!) { selected: BitmapDescriptor, unselected: BitmapDescriptor ->
                run {
                    selecetedMarkerBitmap.value = selected
                    unselectedMarkerBitmap.value = unselected
                }
            }
        }
        else{
            selecetedMarkerBitmap.value=BitmapDescriptorProvider.selecetedMarkerBitmap
            unselectedMarkerBitmap.value=BitmapDescriptorProvider.unselectedMarkerBitmap
        }

    }
    /**
     * Without permission, the request dialog is launched when a rationale should be shown;
     * otherwise the app details settings page opens. With permission, the system location settings
     * open instead.
     */
    fun requestPermission() {

        if ( !permissionState!!.hasPermission) {
            if(!permissionState!!.hasPermission)if (permissionState!!.shouldShowRationale) {
                permissionState!!.launchPermissionRequest()
            }else if(!permissionState!!.hasPermission) if (!permissionState!!.shouldShowRationale) {
                // The system dialog can no longer be shown: open the app settings page
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // The intent is started from a Context that may not be an Activity, which requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val uri = Uri.fromParts("package", context!!.packageName, null)
                intent.data = uri
                context!!.startActivity(intent)
            }

        }else{
            // Permission already granted: open the location settings
            val intent =
                Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            ActivityProvider.activity!!.startActivity(intent)

        }
    }


    // Forgets the loaded area and asks for a new fix, so the posts around the new position load
    // again as a first area
    fun retry(context: Context) {
        bound = null
        refresh(context)
    }

    /**
     * Each call creates a new IO scope and runs initLocation again, which replaces the GeoHandler
     * callback; isToanimate is reset first.
     */
    fun refresh(context: Context) {
        val scope= CoroutineScope(Dispatchers.IO)
        this.isToanimate.value = false
        scope.launch {
            initLocation(context)
        }
    }

    fun initList(Context: Context) {}


    /**
     * state takes the first two codes and isToRefresh the other five; all seven values are
     * distinct.
     */
    companion object {
        val LOCATION_NOT_CAUGHT_YET = 0
        val LOCATION_CAUGHT = 1
        val LOADING_NOT_YET_STARTED = 2
        val LOADING_CRASHED = 3
        val LOADING_IN_PROGRESS = 4
        val LOADING_COMPLETED = 5
        val NO_ITEMS_FOUND = 6
    }



}
