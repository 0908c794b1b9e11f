/*
 * Tests creating a post through the app and through its state classes directly. The app is driven
 * via MainScreen(rule), which supplies start, stop, server, routes, found and waitFor. A shadow
 * Geocoder turns any coordinates into PLACE, and the screen is 411x1600dp. openNewPost logs in,
 * grants the camera, starts the app and opens the new-post route. The first test fills in place,
 * date, description and image, then checks what BackendServer received; the second checks refusals
 * and the back confirmation.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.dallatix.algawarning.compose.ComposableActivities.AppStart
import com.dallatix.algawarning.compose.ComposableActivities.AppStart.openMainButtons
import com.dallatix.algawarning.compose.ServicesProviders.ActivityProvider
import com.dallatix.algawarning.compose.ServicesProviders.GeoHandler
import com.dallatix.algawarning.compose.ViewModels.ImagePost
import com.dallatix.algawarning.dataSource.PostViewModel
import com.example.Alga.ComposableFragments.MainScreen
import com.google.accompanist.permissions.PermissionState
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest
import java.util.Calendar
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A new post, from the main screen's create button to its images, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [InsertNewPostTest.GeocoderAnswer::class], qualifiers = "w411dp-h1600dp")
class InsertNewPostTest {
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * Wraps the rule; tearDown stops it.
     */
    private val screen = MainScreen(rule)

    @After fun tearDown() = screen.stop()

    /** The Geocoder answers each fix with PLACE, as the device's would with its address. */
    @Implements(Geocoder::class)
    class GeocoderAnswer {
        // Replaces Geocoder.getFromLocation whatever the coordinates or maxResults. It returns one
        // ITALY-locale address whose first line is PLACE.
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            listOf(Address(Locale.ITALY).apply { setAddressLine(0, PLACE) })
    }

    /**
     * Exact-text presence, without waiting.
     */
    private fun has(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun openNewPost() {
        // Only Play services' storage is filled here, not the app's preferences.
        AppStart.storeGoogleAccount(MAIL)
        // Camera permission is granted up front, so the image step needs no permission prompt.
        shadowOf(screen.app).grantPermissions(Manifest.permission.CAMERA)
        screen.start()
        rule.openMainButtons()
        rule.onAllNodesWithContentDescription("upload")[1].performClick()
        // Waits until the NewPost route is in the stack and its Avanti button is composed.
        screen.waitFor { "NewPost" in screen.routes() && has("Avanti") }
    }

    @Test fun aPostIsSentWithItsPlaceTheChosenDateItsTextAndFirstImageThenItsImagesOpen() {
        openNewPost()
        // the place: a fix from the location provider, turned into an address
        GeoHandler.callback = null
        rule.onNodeWithContentDescription("mylocs").performClick()
        screen.waitFor { GeoHandler.callback != null }
        // screen delivers 44.27, 9.40, and the shadow Geocoder turns them into PLACE.
        screen.fix(44.27, 9.40)
        screen.waitFor { has(PLACE) }
        // the date, from the picker
        val today = Calendar.getInstance()
        // The date field starts at today, written day/month/year with no leading zeros, for
        // example 5/3/2024. The tap opens the picker.
        rule.onNodeWithText("${today[Calendar.DAY_OF_MONTH]}/${today[Calendar.MONTH] + 1}/${today[Calendar.YEAR]}").performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // Calendar.MAY is month index 4, so the next page shows 15/5/2024.
            updateDate(2024, Calendar.MAY, 15)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // The second field accepting text input receives the description.
        rule.onAllNodes(hasSetTextAction())[1].performTextInput("Alghe verdi a riva")
        rule.onNodeWithText("Avanti").performClick()
        screen.waitFor { has("Prima immagine") && has("15/5/2024") }

        // the first image, from the gallery
        rule.onNodeWithText("Scegli foto").performClick()
        // Accepts the image source alert, then idles so the picker intent has been started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A real 64x64 JPEG in a temp file is handed back as the picked file's URI.
        val image = File.createTempFile("alga", ".jpg")
        image.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val activity = shadowOf(ActivityProvider.activity)
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        screen.waitFor { !has("Scegli foto") }
        rule.onNodeWithText("Invia").performClick()
        // The post has been sent once the imageFlow route appears.
        screen.waitFor { "imageFlow" in screen.routes() }

        // single() also fails if more than one post arrived.
        val post = screen.server.posts.single()
        assertEquals(PLACE, post.address)
        assertEquals(44.27, post.latitude, 0.0)
        assertEquals(9.40, post.longitude, 0.0)
        // The sent date is midnight of the picked day; the assertion message shows the value
        // received.
        assertTrue(post.date, post.date.startsWith("2024-05-15 00:00:00"))
        assertEquals("Alghe verdi a riva", post.description)
        // The user is the mail's MD5 as 32 lower-case hex digits. padStart restores leading zeros
        // that BigInteger.toString(16) drops.
        assertEquals(BigInteger(1, MessageDigest.getInstance("MD5").digest(MAIL.toByteArray())).toString(16).padStart(32, '0'), post.user)
        assertTrue(post.imagePostList.single().date.startsWith("2024-05-15"))
    }

    @Test fun aBlankPlaceOrNoImageIsRefusedAndBackAsksBeforeLeaving() {
        val context = screen.app
        // a first tap on the place, without the permission, asks for it
        var asked = false
        // The state is built with no screen, and its permission state is replaced by one that
        // reports no permission. requestLocationPermission must then call launchPermissionRequest.
        InsertDataFirstScreenState(PostViewModel()).apply {
            pemissionState = object : PermissionState {
                override val permission = Manifest.permission.ACCESS_FINE_LOCATION
                override val hasPermission = false
                override val shouldShowRationale = false
                override val permissionRequested = false
                override fun launchPermissionRequest() { asked = true }
            }
        }.requestLocationPermission()
        assertTrue(asked)
        // A place of a single space counts as blank. The proceed callback must not run, and the
        // toast names the missing place.
        InsertDataFirstScreenState(PostViewModel(), location = mutableStateOf(" ")).trytoProceed(context) { fail() }
        assertEquals("Inserisci il luogo", ShadowToast.getTextOfLatestToast())
        // An empty ImagePost is refused before any send callback, with the toast saying no image
        // was chosen.
        InsertDataState(model = ImagePost()).tryToSend("i", context) { fail() }
        assertEquals("Nessuna immagine scelta", ShadowToast.getTextOfLatestToast())

        // on screen, with no place the button doesn't go on; back asks, and yes leaves
        openNewPost()
        // With no place, Avanti stays on the page; the missing image page below confirms it.
        rule.onNodeWithText("Avanti").performClick()
        // runOnIdle runs the back press on the main thread once Compose is idle.
        rule.runOnIdle { ActivityProvider.activity!!.onBackPressedDispatcher.onBackPressed() }
        // After back, the only InsertDataForNewPostState's actual reads 1f.
        screen.waitFor { screen.found<InsertDataForNewPostState>().single().actual.value == 1f }
        assertFalse(has("Prima immagine"))
        // Yes leaves the route, and the server has received nothing.
        rule.onNodeWithText("Sì").performClick()
        screen.waitFor { "NewPost" !in screen.routes() }
        assertTrue(screen.server.posts.isEmpty())
    }

    companion object {
        const val PLACE = "Via del Mare 3, Sestri Levante"
        const val MAIL = "marina@example.com"
    }
}
