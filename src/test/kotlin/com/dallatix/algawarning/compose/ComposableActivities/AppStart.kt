/*
 * Shared fixtures for the Robolectric UI tests. It starts a BackendServer and publishes its
 * address in alga.server, and it launches MainActivity scenarios and records them in started until
 * closeAll. It also fakes a Google sign-in, map marker images and the network state, and adds
 * ComposeTestRule helpers that wait for and find screens. Tests call server before launch and
 * closeAll in teardown.
 */
package com.dallatix.algawarning.compose.ComposableActivities

import android.accounts.Account
import android.content.Context
import android.net.ConnectivityManager
import android.content.Intent
import android.net.NetworkInfo
import android.os.Looper
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescriptionExactly
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import backendstub.AppVersions
import backendstub.BackendServer
import com.dallatix.algawarning.activity.MainActivity
import com.dallatix.algawarning.compose.ServicesProviders.BitmapDescriptorProvider
import com.dallatix.algawarning.compose.ServicesProviders.PreferencesHandler
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.maps.model.BitmapDescriptor
import java.lang.reflect.Proxy
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.internal.zbn
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/** What the start, login and frame tests share: the backend stand-in, a fresh start, and what a screen shows. */
object AppStart {
    /**
     * Key under which server stores the versions. The mandatory-update test expects it in the
     * store link too.
     */
    const val APP_ID = "com.dallatix.algawarningv2"
    const val LOGIN_TEXT = "Accedi per segnalare le alghe"

    val context: Context get() = ApplicationProvider.getApplicationContext()

    /** Starts the stand-in with the given update settings (none: the check answers an error). */
    fun server(versions: AppVersions?): BackendServer {
        val server = BackendServer().start()
        if (versions != null) server.versions[APP_ID] = versions
        // Overwrites any earlier value, so the server started last is the one whose address the
        // property holds.
        System.setProperty("alga.server", server.baseUrl)
        return server
    }

    /**
     * The object outlives each test, so this list must be emptied by closeAll or scenarios would
     * pile up across tests.
     */
    private val started = mutableListOf<ActivityScenario<MainActivity>>()

    fun launch(): ActivityScenario<MainActivity> =
        ActivityScenario.launch(MainActivity::class.java).also { started.add(it) }

    /** Ends the started activities, so that none is left running into the next test. */
    fun closeAll() {
        started.forEach { it.close() }
        started.clear()
    }

    /** Plays the Google sign-in service: stores the account in play-services-auth's storage. */
    fun storeGoogleAccount(mail: String): GoogleSignInAccount {
        val account = GoogleSignInAccount.fromAccount(Account(mail, "com.google"))
        zbn.zbc(context).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account)
        return account
    }

    fun logIn(mail: String) {
        // Puts the account both in Play services' storage and in the app's preferences, then sets
        // the marker images, so a launch can go straight to the main screen.
        PreferencesHandler.addGoogleSigninInfo(storeGoogleAccount(mail), context)
        mapMarkersMade()
    }

    /**
     * The main screen's map marker images need Play services' map factory, which is never set up
     * under Robolectric: the main screen gets them as if already made.
     */
    fun mapMarkersMade() {
        // A dynamic proxy implements IObjectWrapper and answers null to every call. One descriptor
        // serves as both the selected and the unselected marker.
        val marker = BitmapDescriptor(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IObjectWrapper::class.java)) { _, _, _ -> null } as IObjectWrapper)
        BitmapDescriptorProvider.selecetedMarkerBitmap = marker
        BitmapDescriptorProvider.unselectedMarkerBitmap = marker
    }

    fun setOnline(online: Boolean) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (online) {
            // A connected, available Wi-Fi NetworkInfo (type TYPE_WIFI, subtype 0) becomes both
            // the Wi-Fi entry and the active network.
            val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi)
            shadowOf(cm).setActiveNetworkInfo(wifi)
        } else {
            // Every known network is marked disconnected and the active one cleared, so queries
            // per network and for the active network both read offline.
            cm.allNetworkInfo.forEach { shadowOf(it).setConnectionStatus(NetworkInfo.State.DISCONNECTED) }
            shadowOf(cm).setActiveNetworkInfo(null)
        }
    }

    /** The network comes or goes, and the system tells the app. */
    fun connectivityChanges(online: Boolean) {
        setOnline(online)
        // setOnline only changes what later queries return; the broadcast is what reaches
        // receivers. Idling the main looper lets them run before the caller goes on.
        context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Exact text match. The test fails if no node shows the text within 10 seconds.
     */
    fun ComposeTestRule.waitForText(text: String) =
        waitUntil(10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    fun ComposeTestRule.hasText(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** The main screen's frame is shown: its header's logout button is there. */
    private val logoutImage = hasContentDescriptionExactly("") and hasClickAction() and
        /**
         * All three must hold: empty content description, a click action, and the Image role.
         */
        SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Image)

    fun ComposeTestRule.headerLogout() = onNode(logoutImage)

    /** A tap on the main screen's main button (53 dp, 20 dp from the bottom end corner) raises the location, create and logout buttons above it. */
    fun ComposeTestRule.openMainButtons() {
        // 46.5dp from the right and bottom edges is the button's centre: a 20dp margin plus half
        // of 53dp (26.5).
        onRoot().performTouchInput { click(Offset(width - 46.5.dp.toPx(), height - 46.5.dp.toPx())) }
        // Idle so the raised buttons are composed before callers look them up.
        waitForIdle()
    }

    /**
     * Uses the logout image as the sign of the main screen, waiting up to 10 seconds.
     */
    fun ComposeTestRule.waitForMainScreen() =
        waitUntil(10_000) { onAllNodes(logoutImage).fetchSemanticsNodes().isNotEmpty() }
}
