package com.dallatix.algawarning.compose.ComposableActivities

import android.accounts.Account
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescriptionExactly
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import backendstub.AppVersions
import backendstub.BackendServer
import com.dallatix.algawarning.activity.MainActivity
import com.dallatix.algawarning.compose.ServicesProviders.PreferencesHandler
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.internal.zbn
import org.robolectric.Shadows.shadowOf

/** What the tests of issue 4 share: the backend stand-in, a fresh start, and what a screen shows. */
object AppStart {
    const val APP_ID = "com.dallatix.algawarningv2"
    const val LOGIN_TEXT = "Accedi per segnalare le alghe"

    val context: Context get() = ApplicationProvider.getApplicationContext()

    /** Starts the stand-in with the given update settings (none: the check answers an error). */
    fun server(versions: AppVersions?): BackendServer {
        val server = BackendServer().start()
        if (versions != null) server.versions[APP_ID] = versions
        System.setProperty("alga.server", server.baseUrl)
        return server
    }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    /** Plays the Google sign-in service: stores the account in play-services-auth's storage. */
    fun storeGoogleAccount(mail: String): GoogleSignInAccount {
        val account = GoogleSignInAccount.fromAccount(Account(mail, "com.google"))
        zbn.zbc(context).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account)
        return account
    }

    fun logIn(mail: String) = PreferencesHandler.addGoogleSigninInfo(storeGoogleAccount(mail), context)

    fun setOnline(online: Boolean) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val all = cm.allNetworkInfo
        all.forEach {
            shadowOf(it).setConnectionStatus(if (online) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED)
        }
        shadowOf(cm).setActiveNetworkInfo(if (online) all.first() else null)
    }

    fun ComposeTestRule.waitForText(text: String) =
        waitUntil(10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    fun ComposeTestRule.hasText(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** The main screen's frame is shown: its header's logout button is there. */
    fun ComposeTestRule.headerLogout() = onNode(hasContentDescriptionExactly("") and hasClickAction())

    fun ComposeTestRule.waitForMainScreen() = waitUntil(10_000) {
        onAllNodes(hasContentDescriptionExactly("") and hasClickAction()).fetchSemanticsNodes().isNotEmpty()
    }
}
