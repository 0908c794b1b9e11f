/*
 * Tests the login screen against a BackendServer whose latest and minimum versions are both 1.0.0.
 * Blank fields are refused, and so is a login with no network. A Google sign-in result opens the
 * main screen, and so does a stored login. Logout returns to login, also on a later launch. Online
 * and offline notices appear on the new-post page.
 */
package com.dallatix.algawarning.compose.ComposableActivities

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import backendstub.AppVersions
import backendstub.BackendServer
import com.dallatix.algawarning.compose.ComposableActivities.AppStart.headerLogout
import com.dallatix.algawarning.compose.ComposableActivities.AppStart.openMainButtons
import com.dallatix.algawarning.compose.ComposableActivities.AppStart.waitForMainScreen
import com.dallatix.algawarning.compose.ComposableActivities.AppStart.waitForText
import com.dallatix.algawarning.compose.ServicesProviders.GoogleSigninHandler
import com.dallatix.algawarning.compose.ServicesProviders.PreferencesHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * An empty rule: activities come from AppStart.launch, and the rule only finds and drives
     * their nodes.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var server: BackendServer

    /**
     * A new server for each test; AppStart.server also points alga.server at it.
     */
    @Before fun setUp() { server = AppStart.server(AppVersions(latest = "1.0.0", minimum = "1.0.0")) }
    @After fun tearDown() {
        // Activities are closed before their server stops.
        AppStart.closeAll()
        server.stop()
    }

    @Test fun loginTellsOfBlankFieldsAndOfNoNetwork() {
        AppStart.launch()
        rule.waitForText(AppStart.LOGIN_TEXT)
        rule.onNodeWithText("Login").performClick()
        // This first Login tap happens with both fields empty.
        rule.waitForText("Credenziali non inserite correttamente")

        rule.onNodeWithText("Email").performTextInput("utente@example.org")
        rule.onNodeWithText("Password").performTextInput("segreta")
        // Going offline only after the fields are filled leaves the network as the only reason for
        // the second refusal.
        AppStart.setOnline(false)
        rule.onNodeWithText("Login").performClick()
        rule.waitForText("Offline")
    }

    @Test fun googleSignInResultOpensTheMainScreen() {
        // Marker images are prepared by hand because this test does not go through AppStart.logIn.
        AppStart.mapMarkersMade()
        val scenario = AppStart.launch()
        rule.waitForText(AppStart.LOGIN_TEXT)
        rule.onNodeWithContentDescription("Accedi con Google").performClick()
        scenario.onActivity { activity ->
            // The sign-in service: the user picks an account, which it stores and hands back.
            val request = shadowOf(activity).nextStartedActivityForResult
            // The account is stored first, so it is in Play services' storage when the result
            // arrives.
            val account = AppStart.storeGoogleAccount("utente@example.org")
            // The request's own intent tells Robolectric which pending call receives the result.
            // The account rides under the extra googleSignInAccount.
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                Intent().putExtra("googleSignInAccount", account))
        }
        rule.waitForMainScreen()
        // Both the app's login flag and the last signed mail must reflect the chosen account.
        assertTrue(PreferencesHandler.checkIsLogged(AppStart.context))
        assertEquals("utente@example.org", GoogleSigninHandler.getLastSignedMail(AppStart.context))
    }

    @Test fun logoutOpensLoginAndALaterStartToo() {
        AppStart.logIn("utente@example.org")
        AppStart.launch()
        rule.waitForMainScreen()
        rule.headerLogout().performClick()
        rule.waitForText(AppStart.LOGIN_TEXT)
        assertFalse(PreferencesHandler.checkIsLogged(AppStart.context))

        // A new launch after closing checks that the logged-out state outlasts the activity.
        AppStart.closeAll()
        AppStart.launch()
        rule.waitForText(AppStart.LOGIN_TEXT)
    }

    @Test fun connectivityChangesShowANoticeOnAPageThatAsksForIt() {
        AppStart.logIn("utente@example.org")
        AppStart.launch()
        rule.waitForMainScreen()
        // The online broadcast is sent before the page opens, so the later offline one is a change
        // of state.
        AppStart.connectivityChanges(online = true)
        // the main page's "new post" button: the new post flow asks for the notice
        rule.openMainButtons()
        rule.onAllNodesWithContentDescription("upload")[1].performClick()
        rule.waitForText("Nuova segnalazione")

        // Each broadcast must bring up the matching notice while the new-post page is open.
        AppStart.connectivityChanges(online = false)
        rule.waitForText("Offline")
        AppStart.connectivityChanges(online = true)
        rule.waitForText("Online")
    }
}
