/*
 * Calls MapFragmentState.GetPosts with map bounds over a BackendServer holding two posts, Nervi
 * and Sestri Levante. It checks whether a load starts, which value isToRefresh ends in and which
 * posts listPost holds. setUp stubs the location permission with a PermissionState whose answer
 * follows granted. It also enables the location provider in Robolectric's shadow and sets
 * GeoHandler.isActive and ConnectionController.connectionState to true. Each test therefore starts
 * with every condition met and turns one off at a time. getPosts joins the coroutines that
 * GetPosts started, then idles the main looper until the load leaves LOADING_IN_PROGRESS.
 */
package com.example.Alga.ComposableFragments

import android.Manifest
import android.location.LocationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import backendstub.BackendServer
import com.dallatix.algawarning.compose.ServicesProviders.ConnectionController
import com.dallatix.algawarning.compose.ServicesProviders.GeoHandler
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** When MapFragmentState.GetPosts loads the posts of the visible area and when it doesn't. */
@OptIn(ExperimentalPermissionsApi::class)
@RunWith(RobolectricTestRunner::class)
class GetPostsRulesTest {
    private val server = BackendServer().start()
    private val state = MapFragmentState()
    /**
     * Read by the stub's hasPermission on every call, so a test can withdraw the permission
     * between loads.
     */
    private var granted = true
    private val location = ApplicationProvider.getApplicationContext<android.app.Application>()
        .getSystemService(LocationManager::class.java)

    @Before fun setUp() {
        System.setProperty("alga.server", server.baseUrl)
        server.addPost("Nervi", 44.38, 9.03, "2024-05-01 10:00:00 +0000", "Alghe rosse")
        server.addPost("Sestri Levante", 44.27, 9.39, "2024-05-02 10:00:00 +0000", "Schiuma")
        state.permissionState = object : PermissionState {
            override val permission = Manifest.permission.ACCESS_FINE_LOCATION
            override val hasPermission get() = granted
            override val shouldShowRationale = false
            override val permissionRequested = true
            override fun launchPermissionRequest() {}
        }
        shadowOf(location).setLocationEnabled(true)
        // GeoHandler and ConnectionController hold state shared across tests, so both are set
        // again before each one.
        GeoHandler.isActive.value = true
        ConnectionController.connectionState.value = true
    }

    @After fun tearDown() {
        // the main thread runs what the state changes left for it, so the next test starts clean
        shadowOf(Looper.getMainLooper()).idle()
        server.stop()
        System.clearProperty("alga.server")
    }

    /** Hands the bounds to GetPosts as the map does; true when a load started. */
    private fun getPosts(south: Double, west: Double, north: Double, east: Double): Boolean {
        var started = false
        runBlocking {
            state.GetPosts(LatLngBounds(LatLng(south, west), LatLng(north, east)), { started = true }, { })
            // The load's coroutines are children of state.scope's job; joining all of them lets
            // the network answer arrive before polling begins.
            state.scope!!.coroutineContext.job.children.forEach { it.join() }
        }
        val end = System.currentTimeMillis() + 10_000
        // The resulting state change runs on the main looper, so the looper is idled until the
        // load is no longer in progress, for up to ten seconds.
        while (state.isToRefresh.value == MapFragmentState.LOADING_IN_PROGRESS && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // True only when GetPosts called its first callback, which means a load began.
        return started
    }

    /**
     * Sorted so the checks don't depend on the order in which the server sends the posts.
     */
    private fun addresses() = state.listPost.map { it.address }.sorted()

    @Test fun loadsTheFirstAreaAnAreaOutsideTheLoadedOneAndAFailedOneOnceBackOnline() {
        // The first box, latitude 44.3 to 44.5 and longitude 8.9 to 9.1, holds only Nervi at
        // 44.38, 9.03.
        assertTrue(getPosts(44.3, 8.9, 44.5, 9.1))
        assertEquals(MapFragmentState.LOADING_COMPLETED, state.isToRefresh.value)
        assertEquals(listOf("Nervi"), addresses())
        assertTrue(getPosts(44.2, 9.2, 44.4, 9.5))
        // listPost is replaced rather than added to, and now holds Sestri Levante at 44.27, 9.39
        // alone.
        assertEquals(listOf("Sestri Levante"), addresses())

        // the backend can't be reached
        System.setProperty("alga.server", BackendServer().start().also { it.stop() }.baseUrl)
        // A load still starts toward the dead address, and it ends in LOADING_CRASHED.
        assertTrue(getPosts(44.0, 9.0, 44.6, 9.6))
        assertEquals(MapFragmentState.LOADING_CRASHED, state.isToRefresh.value)
        System.setProperty("alga.server", server.baseUrl)
        ConnectionController.connectionState.value = false
        // While offline, no load starts.
        assertFalse(getPosts(44.1, 9.01, 44.5, 9.5))
        ConnectionController.connectionState.value = true
        // Back online, the same box loads even though it lies inside the box of the failed load,
        // so a failure does not mark an area as loaded; this box holds both posts.
        assertTrue(getPosts(44.1, 9.01, 44.5, 9.5))
        assertEquals(listOf("Nervi", "Sestri Levante"), addresses())
    }

    @Test fun noLoadInsideTheLoadedAreaWithoutPermissionOrWithLocationOff() {
        // This load covers latitude 44.0 to 44.6 and longitude 9.0 to 9.6.
        assertTrue(getPosts(44.0, 9.0, 44.6, 9.6))
        // The box lies wholly inside the loaded one, so nothing starts.
        assertFalse(getPosts(44.1, 9.1, 44.5, 9.5))
        granted = false
        // Outside the loaded box, but without permission nothing starts.
        assertFalse(getPosts(45.0, 10.0, 45.5, 10.5))
        granted = true
        shadowOf(location).setLocationEnabled(false)
        GeoHandler.isActive.value = false
        // Both the provider in the shadow and GeoHandler.isActive are switched off.
        assertFalse(getPosts(45.0, 10.0, 45.5, 10.5))
        // and the loaded area is forgotten, so the next load is a first one
        assertNull(state.bound)
        // Posts already loaded stay in listPost.
        assertEquals(listOf("Nervi", "Sestri Levante"), addresses())
    }
}
