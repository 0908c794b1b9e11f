/*
 * Tests the launch flow against a BackendServer's version settings. It covers what the activity
 * sets up and shows first, and how a logged-in start reaches the main screen. It also covers the
 * optional and the mandatory update alerts, and how a failed check goes on with a toast. server is
 * set by each test and stays null if none was started, so tearDown stops only a started one.
 */
package com.dallatix.algawarning.compose.ComposableActivities

import android.content.DialogInterface
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.hasContentDescriptionExactly
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import backendstub.AppVersions
import backendstub.BackendServer
import com.dallatix.algawarning.compose.ComposableActivities.AppStart.hasText
import com.dallatix.algawarning.compose.ComposableActivities.AppStart.waitForMainScreen
import com.dallatix.algawarning.compose.ComposableActivities.AppStart.waitForText
import com.dallatix.algawarning.compose.ServicesProviders.ActivityProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @get:Rule val rule = createEmptyComposeRule()
    private var server: BackendServer? = null

    @After fun tearDown() {
        AppStart.closeAll()
        server?.stop()
    }

    /**
     * Idles the main looper on each poll and waits for a showing dialog other than previous.
     * Passing the old alert keeps a recreation from matching it. The cast fails if the latest
     * dialog is not an AlertDialog.
     */
    private fun waitForAlert(previous: AlertDialog? = null): AlertDialog {
        rule.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idle() // the alert is shown from a post to the main thread
            ShadowDialog.getLatestDialog().let { it !== previous && it?.isShowing == true }
        }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun AlertDialog.press(which: Int) {
        // Idles after the click so anything the button posted has run before the asserts.
        getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun startSetsUpProvidersAndShowsTheSplash() {
        server = AppStart.server(AppVersions(latest = "1.0.0", minimum = "1.0.0"))
        // onActivity runs on the main thread with the launched activity, whose providers are
        // checked here.
        AppStart.launch().onActivity { activity ->
            assertSame(activity, ActivityProvider.activity)
            assertNotNull(ActivityProvider.dialog)
            assertNotNull(activity.locationProvider)
            assertNotNull(activity.typography.h1.fontFamily)
        }
        // background and two logos
        assertEquals(3, rule.onAllNodes(hasContentDescriptionExactly("")).fetchSemanticsNodes().size)
        // Still on the splash: login has not been reached.
        assertFalse(rule.hasText(AppStart.LOGIN_TEXT))
    }

    @Test fun splashOpensTheMainScreenWhenLoggedIn() {
        server = AppStart.server(AppVersions(latest = "1.0.0", minimum = "1.0.0"))
        AppStart.logIn("utente@example.org")
        AppStart.launch()
        rule.waitForMainScreen()
        assertFalse(rule.hasText(AppStart.LOGIN_TEXT))
        // With equal latest and minimum versions, no dialog was ever shown.
        assertTrue(ShadowDialog.getLatestDialog() == null)
    }

    @Test fun optionalUpdateOpensTheLinkOnUpdateAndGoesOnOnIgnore() {
        // Latest 1.2.0 above minimum 1.0.0 makes the update optional. The link and the message
        // text come after.
        server = AppStart.server(AppVersions("1.2.0", "1.0.0", "https://example.org/alga", "Nuova versione"))
        val scenario = AppStart.launch()
        val alert = waitForAlert()
        assertEquals("Nuova versione", alert.findViewById<TextView>(android.R.id.message)!!.text.toString())

        alert.press(DialogInterface.BUTTON_POSITIVE)
        scenario.onActivity {
            assertEquals(Uri.parse("https://example.org/alga"), shadowOf(it).nextStartedActivity.data)
        }
        // Update opens the link but keeps the alert up.
        assertTrue(alert.isShowing)

        // Ignore closes the alert, and the app then goes on to login.
        alert.press(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(alert.isShowing)
        rule.waitForText(AppStart.LOGIN_TEXT)
    }

    @Test fun mandatoryUpdateKeepsTheAppAtTheAlertAndFallsBackToTheStoreLink() {
        // Minimum 2.0.0 makes the update mandatory, and since the link is not a link the store URI
        // built from APP_ID is used instead.
        server = AppStart.server(AppVersions(latest = "2.0.0", minimum = "2.0.0", link = "not a link"))
        val scenario = AppStart.launch()
        val alert = waitForAlert()
        // A mandatory alert has no visible ignore button.
        assertTrue(alert.getButton(DialogInterface.BUTTON_NEGATIVE).visibility != View.VISIBLE)

        alert.press(DialogInterface.BUTTON_POSITIVE)
        scenario.onActivity {
            assertEquals(Uri.parse("market://details?id=com.dallatix.algawarningv2"), shadowOf(it).nextStartedActivity.data)
        }
        // The sleep lets real-time delays pass and the Compose clock lets animation delays pass;
        // even so, the app must still be held at the alert.
        Thread.sleep(2_500)
        rule.mainClock.advanceTimeBy(3_000)
        assertTrue(alert.isShowing)
        assertFalse(rule.hasText(AppStart.LOGIN_TEXT))

        // the phone is turned: the new activity checks again and is held at the alert too
        scenario.recreate()
        // previous = alert keeps the old activity's dialog from ending the wait.
        waitForAlert(previous = alert)
        Thread.sleep(2_500)
        rule.mainClock.advanceTimeBy(3_000)
        assertFalse(rule.hasText(AppStart.LOGIN_TEXT))
    }

    @Test fun checkErrorWithANetworkShowsTheToastAndGoesOn() {
        server = AppStart.server(versions = null) // no settings for the app: the check fails
        AppStart.launch()
        rule.waitForText(AppStart.LOGIN_TEXT)
        // With the check failing, the toast is shown and no dialog is left.
        assertTrue(ShadowToast.showedToast("Non puoi andare avanti"))
        assertTrue(ShadowDialog.getLatestDialog() == null)
    }
}
