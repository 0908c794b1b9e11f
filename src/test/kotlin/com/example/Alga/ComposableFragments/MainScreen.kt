/*
 * Runs MainActivity under Robolectric against an in-process BackendServer, and lets the main
 * screen's tests read what its composables remember. The server starts with the object and reaches
 * the app through the alga.server property. start() then sets up login, permission, location,
 * connectivity and the maps factories, builds the activity and waits for the map state and a
 * location callback. remembered() walks every slot of every composition table collected in tables,
 * and found(), map, page and pager pick values out of it by type, so they only answer after
 * start(). stop() ends both the activity and the server, so one instance serves one test.
 */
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
import com.dallatix.algawarning.activity.MainActivity
import com.dallatix.algawarning.compose.ServicesProviders.ConnectionController
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import java.lang.reflect.Modifier
import java.lang.reflect.Proxy
import com.dallatix.algawarning.compose.ServicesProviders.GeoHandler
import com.google.android.gms.location.LocationResult
import com.google.accompanist.pager.PagerState
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/**
 * What the main screen's tests share: the backend stand-in, a logged-in start on the main screen, and
 * the states the main screen remembers (read from Compose's inspection tables, as Layout Inspector
 * does, since GoogleMap shows nothing under Robolectric and its markers can't be tapped).
 */
class MainScreen(val rule: ComposeTestRule) {
    val app: Application = ApplicationProvider.getApplicationContext()
    val server: BackendServer = BackendServer().start().also {
        // the start's update check finds this version up to date
        it.versions["com.dallatix.algawarningv2"] = AppVersions(latest = "1.0.0", minimum = "1.0.0")
        System.setProperty("alga.server", it.baseUrl)
    }
    /**
     * Compose adds a composition's data to this set once the set is the content view's inspection
     * tag, which start() sets; remembered() reads it.
     */
    private val tables = mutableSetOf<CompositionData>()
    private var controller: ActivityController<MainActivity>? = null

    /** Seeds a post with one image; the date is the text the app writes. */
    fun post(address: String, latitude: Double, longitude: Double, text: String) =
        server.addPost(address, latitude, longitude, "2024-05-01 10:00:00 +0000", text).also {
            server.addImage(it.id, ByteArray(8), "2024-05-01 10:00:00 +0000", "#00FF00", 3, "foto")
        }

    /** Logged in, with the location permission and location on, the splash passed. */
    fun start() {
        // commit() writes synchronously, so the flag is stored before the activity is built.
        app.getSharedPreferences("LoginState", 0).edit().putBoolean("isLogged", true).commit()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        ConnectionController.connectionState.value = true
        // Cleared so that the wait at the end of start() sees a callback set by this activity, not
        // one left from an earlier test or from before restart().
        GeoHandler.callback = null
        // The maps factories throw when no delegate has been set, so both get one before the
        // activity can use them.
        playMapsFactory(CameraUpdateFactory::class.java)
        playMapsFactory(BitmapDescriptorFactory::class.java)
        controller = Robolectric.buildActivity(MainActivity::class.java).create()
        // Set between create() and start(), on the first child of the content view that create()
        // has put in place.
        controller!!.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
            .setTag(androidx.compose.ui.R.id.inspection_slot_table_set, tables)
        controller!!.start().postCreate(null).resume().visible()
        GeoHandler.isActive.value = true
        // Up to ten seconds through waitFor; passes once a MapFragmentState is remembered and
        // GeoHandler has a callback again.
        waitFor { found<MapFragmentState>().isNotEmpty() && GeoHandler.callback != null }
    }

    /**
     * Plays the part of Play services, which would hand the maps factory its delegate: each of its
     * answers wraps a plain object.
     */
    private fun playMapsFactory(factory: Class<*>) {
        // The delegate setter is taken to be the one public static method whose single parameter
        // is an interface; single() throws if there is none or more than one.
        val init = factory.declaredMethods.single {
            Modifier.isPublic(it.modifiers) && Modifier.isStatic(it.modifiers) && it.parameterTypes.singleOrNull()?.isInterface == true
        }
        val delegate = init.parameterTypes[0]
        // A delegate call that returns IObjectWrapper gets a wrapper around a new empty object,
        // and any other call gets null, so a camera update or marker icon made through the factory
        // is just such a wrapper.
        init.invoke(null, Proxy.newProxyInstance(delegate.classLoader, arrayOf(delegate)) { _, method, _ ->
            if (method.returnType == IObjectWrapper::class.java) ObjectWrapper.wrap(Any()) else null
        })
    }

    /** The activity is closed and a new one started, as after a rotation. */
    fun restart() {
        // With no earlier start() the controller is null and only start() runs.
        controller?.pause()?.stop()?.destroy()
        start()
    }

    /** Closes the activity and lets the main thread run what is left, so the next test starts clean. */
    fun stop() {
        controller?.pause()?.stop()?.destroy()
        // Runs the main-thread tasks that the teardown queued, before the server goes away.
        shadowOf(Looper.getMainLooper()).idle()
        server.stop()
        System.clearProperty("alga.server")
    }

    /**
     * single() throws unless exactly one distinct value of that type is remembered, as before
     * start().
     */
    val map get() = found<MapFragmentState>().single()
    val page get() = found<MainPageState>().single()
    val pager get() = found<PagerState>().single()
    /**
     * One route per remembered NavHostController, null where it has no current destination.
     */
    fun routes() = found<NavHostController>().map { it.currentDestination?.route }

    /** A fix from the fused location provider, as its callback gets it. */
    fun fix(latitude: Double, longitude: Double) {
        val location = Location("fused").apply { this.latitude = latitude; this.longitude = longitude }
        // Hands the fix straight to GeoHandler's callback, as one result holding one location;
        // waitForIdle lets the screen settle on it.
        GeoHandler.locationCallback.onLocationResult(LocationResult.create(listOf(location)))
        rule.waitForIdle()
    }

    /**
     * Robolectric's main looper does not run posted tasks by itself, so every check idles it
     * first; waitUntil fails after 10,000 ms without the condition holding.
     */
    fun waitFor(condition: () -> Boolean) = rule.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    /**
     * distinct() drops equal values, since one object can sit in several slots.
     */
    inline fun <reified T> found(): List<T> = remembered().filterIsInstance<T>().distinct()

    /**
     * toList() lets the walk run over a copy of the set.
     */
    fun remembered(): List<Any?> = tables.toList().flatMap { it.compositionGroups.flatMap(::slots) }.map(::unwrap)

    /**
     * Depth first: a group's own slots, then those of each child group in order.
     */
    private fun slots(group: CompositionGroup): List<Any?> = group.data.toList() + group.compositionGroups.flatMap(::slots)

    /** rememberSaveable keeps its value in a holder. */
    private fun unwrap(slot: Any?): Any? =
        if (slot?.javaClass?.simpleName == "SaveableHolder")
            /**
             * Reads the holder's private value field by reflection; any other slot is returned as
             * it is.
             */
            slot.javaClass.getDeclaredField("value").apply { isAccessible = true }.get(slot)
        else slot
}
