package com.example.Alga.ComposableFragments

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.ViewGroup
import androidx.compose.runtime.tooling.CompositionData
import androidx.compose.runtime.tooling.CompositionGroup
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.navigation.NavHostController
import androidx.test.core.app.ApplicationProvider
import backendstub.AppVersions
import backendstub.BackendServer
import com.dallatix.algawarning.compose.ComposableActivities.AppStart
import com.dallatix.algawarning.activity.MainActivity
import com.dallatix.algawarning.compose.ServicesProviders.ConnectionController
import com.dallatix.algawarning.compose.ServicesProviders.GeoHandler
import com.google.android.gms.location.LocationResult
import com.google.accompanist.pager.PagerState
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * What the tests of issue 5 share: the backend stand-in, a logged-in start on the main screen, and
 * the states the main screen remembers (read from Compose's inspection tables, as Layout Inspector
 * does, since GoogleMap shows nothing under Robolectric and its markers can't be tapped).
 */
class MainScreen(val rule: ComposeTestRule) {
    val app: Application = ApplicationProvider.getApplicationContext()
    val server: BackendServer = AppStart.server(AppVersions(latest = "1.0.0", minimum = "1.0.0"))
    private val tables = mutableSetOf<CompositionData>()

    /** Seeds a post with one image; the date is the text the app writes. */
    fun post(address: String, latitude: Double, longitude: Double, text: String) =
        server.addPost(address, latitude, longitude, "2024-05-01 10:00:00 +0000", text).also {
            server.addImage(it.id, ByteArray(8), "2024-05-01 10:00:00 +0000", "#00FF00", 3, "foto")
        }

    /** Logged in, with the location permission and location on, the splash passed. */
    fun start() {
        app.getSharedPreferences("LoginState", 0).edit().putBoolean("isLogged", true).commit()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        ConnectionController.connectionState.value = true
        GeoHandler.callback = null
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        controller.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
            .setTag(androidx.compose.ui.R.id.inspection_slot_table_set, tables)
        controller.start().postCreate(null).resume().visible()
        GeoHandler.isActive.value = true
        rule.waitUntil(10_000) { found<MapFragmentState>().isNotEmpty() && GeoHandler.callback != null }
    }

    fun stop() {
        server.stop()
        System.clearProperty("alga.server")
    }

    val map get() = found<MapFragmentState>().single()
    val page get() = found<MainPageState>().single()
    val pager get() = found<PagerState>().single()
    fun routes() = found<NavHostController>().map { it.currentDestination?.route }

    /** A fix from the fused location provider, as its callback gets it. */
    fun fix(latitude: Double, longitude: Double) {
        val location = Location("fused").apply { this.latitude = latitude; this.longitude = longitude }
        GeoHandler.locationCallback.onLocationResult(LocationResult.create(listOf(location)))
        rule.waitForIdle()
    }

    fun waitFor(condition: () -> Boolean) = rule.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    inline fun <reified T> found(): List<T> = remembered().filterIsInstance<T>().distinct()

    fun remembered(): List<Any?> = tables.toList().flatMap { it.compositionGroups.flatMap(::slots) }.map(::unwrap)

    private fun slots(group: CompositionGroup): List<Any?> = group.data.toList() + group.compositionGroups.flatMap(::slots)

    /** rememberSaveable keeps its value in a holder. */
    private fun unwrap(slot: Any?): Any? =
        if (slot?.javaClass?.simpleName == "SaveableHolder")
            slot.javaClass.getDeclaredField("value").apply { isAccessible = true }.get(slot)
        else slot
}
