/*
 * Tests adding an image to an existing post: first through the app against a BackendServer, then
 * through the state classes directly. It checks cutting, counting with a colour, drawing the
 * points into the saved file, a card with no date, the minimum date, and a failed reload with its
 * retry. Every server a test starts goes into servers; tearDown stops them all and clears
 * alga.server, so no address carries into the next test. waitFor polls on the test thread for work
 * the Compose rule does not track.
 */
package com.dallatix.algawarning.compose

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescriptionExactly
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import backendstub.AppVersions
import backendstub.BackendServer
import com.dallatix.algawarning.compose.ComposableActivities.AppStart
import com.dallatix.algawarning.compose.ComposableActivities.AppStart.hasText
import com.dallatix.algawarning.compose.ComposableActivities.AppStart.waitForMainScreen
import com.dallatix.algawarning.compose.ComposableActivities.AppStart.waitForText
import com.dallatix.algawarning.compose.ComposableFragments.DrawingImageState
import com.dallatix.algawarning.compose.ComposableFragments.InsertNewImageModuleStateSaver
import com.dallatix.algawarning.compose.ServicesProviders.ActivityProvider
import com.dallatix.algawarning.compose.ServicesProviders.FilesProvider
import com.dallatix.algawarning.compose.ViewModels.ImagePost
import com.dallatix.algawarning.compose.shapes.CardItem
import com.dallatix.algawarning.dataSource.PostViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Calendar
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Adding an image to a post (choose, cut, count, send) and the rules it rests on. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class InsertNewImageTest {
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * Every server a test started, so tearDown can stop them all.
     */
    private val servers = mutableListOf<BackendServer>()

    @After fun tearDown() {
        AppStart.closeAll()
        servers.forEach { it.stop() }
        System.clearProperty("alga.server")
    }

    private fun server() = BackendServer().start().also { servers.add(it) }

    /**
     * Polls every 20 ms for up to 10 seconds, then asserts once more, so a condition still false
     * at the deadline fails the test.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(condition())
    }

    /**
     * Each of red, green and blue may differ by at most 39, which leaves room for JPEG error.
     */
    private fun isColor(pixel: Int, expected: Int) =
        listOf(Color::red, Color::green, Color::blue).all { Math.abs(it(pixel) - it(expected)) < 40 }

    /** 200x100: red, then a green square in the middle, then blue. */
    private fun bandedJpeg(): ByteArray {
        // Columns 0–49 are red, 150–199 blue and 50–149 green, so the middle 100x100 square is all
        // green.
        val image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
        for (y in 0 until 100) for (x in 0 until 50) {
            image.setPixel(x, y, Color.RED)
            image.setPixel(199 - x, y, Color.BLUE)
        }
        // Quality 100 keeps the band edges close to their colours after decoding.
        return ByteArrayOutputStream().also { image.compress(Bitmap.CompressFormat.JPEG, 100, it) }.toByteArray()
    }

    /**
     * Depth-first list of every ImageView under the view.
     */
    private fun imageViews(view: View): List<ImageView> = when (view) {
        is ImageView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { imageViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * pick chooses among the matching nodes. Its centre is tapped by touch on the root, so the tap
     * goes through pointer input rather than the semantics click action.
     */
    private fun clickNode(matcher: SemanticsMatcher, pick: (List<SemanticsNode>) -> SemanticsNode) {
        val node = pick(rule.onAllNodes(matcher).fetchSemanticsNodes())
        rule.onRoot().performTouchInput { click(node.boundsInRoot.center) }
        rule.waitForIdle()
    }

    @Test fun anImageIsChosenCutCountedAndSentToItsPost() {
        val server = AppStart.server(AppVersions("1.0.0", "1.0.0")).also { servers.add(it) }
        val post = server.addPost("Via Roma 1, Genova", 44.4, 8.9, "2024-06-01 10:00:00 +0000", "alghe")
        // The post gets one image from the banded JPEG, dated 2 June 2024.
        server.addImage(post.id, bandedJpeg(), "2024-06-02 10:00:00 +0000", "#FF3B30", 5, "prima")
        AppStart.logIn("utente@example.org")
        val scenario = AppStart.launch()
        // Online is announced after launch, so the app is told that a network is there.
        AppStart.connectivityChanges(true)
        rule.waitForMainScreen()

        // the main screen's list (opened by the top end button): a tap on the post edits it
        rule.waitForText("Via Roma 1, Genova")
        // Clickable Button-role nodes with no content description.
        clickNode(hasClickAction() and SemanticsMatcher("plain button") {
            it.config.getOrNull(SemanticsProperties.Role) == Role.Button && !it.config.contains(SemanticsProperties.ContentDescription)
        }) { nodes -> nodes.filter { it.boundsInRoot.top < 200f * rule.density.density }.maxBy { it.boundsInRoot.right } }
        // A tap on the post's address in the list opens it for editing.
        rule.onNodeWithText("Via Roma 1, Genova").performClick()
        // the post's image card
        rule.waitForText("Data:  02/06/2024")
        rule.onNodeWithText("Data:  02/06/2024").performClick()

        // cut: the middle square of the image, as large as the frame; the counting page shows it
        rule.waitForText("Ritaglia")
        // back asks before leaving; no closes the dialog and stays
        val no = { rule.onNodeWithText("No").fetchSemanticsNode().boundsInRoot }
        rule.runOnIdle { ActivityProvider.activity!!.onBackPressedDispatcher.onBackPressed() }
        // The dialog is judged by position: it counts as shown when its No button is at top ≥ 0,
        // and as closed once that button has moved up to bottom ≤ 0.
        rule.waitUntil(10_000) { no().top >= 0f }
        rule.onNodeWithText("No").performClick()
        rule.waitUntil(10_000) { no().bottom <= 0f }
        // Conta goes from the cut to the counting page.
        rule.onNodeWithText("Conta").performClick()
        rule.waitUntil(10_000) {
            var shown = 0
            // The widest bitmap in any ImageView must reach 100 px, the width of the cut square.
            scenario.onActivity { shown = imageViews(it.window.decorView).maxOfOrNull { v -> (v.drawable as? BitmapDrawable)?.bitmap?.width ?: 0 } ?: 0 }
            shown == 100
        }
        // The cut file must hold the same 100 px square.
        val cut = FilesProvider.fileCut!!.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        assertEquals(100, cut.width)
        // x 5, 50 and 94 on row 50 are all green, so the cut began at source column 50, clear of
        // both bands.
        assertTrue(listOf(5, 50, 94).all { isColor(cut.getPixel(it, 50), Color.GREEN) })

        // count: the second colour, three taps on the image
        val swatch = with(rule.density) { 23.dp.roundToPx() }
        // Swatches are clickable nodes exactly 23dp wide; index 1 is the second colour.
        clickNode(SemanticsMatcher("swatch") { it.size.width == swatch && it.config.contains(SemanticsActions.OnClick) }) { it[1] }
        val count = rule.onNodeWithText("Conteggio:", substring = true).fetchSemanticsNode().boundsInRoot
        // The image begins 71dp below the count label. The three taps step 40 px along a diagonal,
        // the first at centre x + 40 and imageTop + 40.
        val imageTop = count.bottom + with(rule.density) { 71.dp.toPx() }
        for (i in 1..3) rule.onRoot().performTouchInput { click(Offset(count.center.x + 40f * i, imageTop + 40f * i)) }
        // Three taps give a count of 3.
        rule.waitForText("Conteggio:     3")
        // the screen is drawn (Robolectric draws only when asked), so the image's canvas has its size
        scenario.onActivity {
            val screen = it.window.decorView
            screen.draw(Canvas(Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)))
        }
        // confirm (the top bar's end button), then send
        clickNode(hasContentDescriptionExactly("") and hasClickAction()) { nodes ->
            nodes.filter { it.boundsInRoot.bottom < count.top }.maxBy { it.boundsInRoot.right }
        }
        // The confirm button's node is the right-most clickable, empty-described one above the
        // count label; its tap leads to the send page.
        rule.waitForText("Invia")
        // the date, from the picker; the network then drops and comes back, and the picked date stays
        val today = Calendar.getInstance()
        // performScrollTo brings the date field into view before the tap.
        rule.onNodeWithText("${today[Calendar.DAY_OF_MONTH]}/${today[Calendar.MONTH] + 1}/${today[Calendar.YEAR]}").performScrollTo().performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // Calendar.JUNE is index 5, shown as 10/6/2024.
            updateDate(2024, Calendar.JUNE, 10)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        AppStart.connectivityChanges(false)
        rule.waitForText("Offline")
        AppStart.connectivityChanges(true)
        rule.waitForText("Online")
        // The picked date must survive the offline and online toggle.
        rule.waitForText("10/6/2024")
        rule.onNodeWithText("Invia").performScrollTo().performClick()

        // The new image is the second in the post's list.
        rule.waitUntil(10_000) { server.posts[0].imagePostList.size == 2 }
        val added = server.posts[0].imagePostList[1]
        assertEquals(3, added.cellCount)
        // The colour is the second swatch's, and the count is the three taps.
        assertEquals("#32C957", added.colorHex)
        assertTrue(added.date, added.date.startsWith("2024-06-10"))
        // back to the post's images, reloaded: the new one counts 3
        rule.waitUntil(10_000) { rule.hasText("3") && rule.hasText("Data:  02/06/2024") }
    }

    @Test fun countingKeepsOneColourCancelClearsAndSavingDrawsThePointsOnTheImage() {
        val state = DrawingImageState()
        // changeColor(2) after points exist leaves the colour at 1.
        state.changeColor(1)
        state.points.add(Point(100, 100))
        state.points.add(Point(300, 300))
        state.changeColor(2)
        assertEquals(1, state.actualSelectedColor.value)
        // cancelLast removes the point added last.
        state.cancelLast()
        assertEquals(listOf(Point(100, 100)), state.points.toList())

        // the point was tapped on a 350 px canvas showing a 700 px image
        state.width = 350
        state.height = 350
        FilesProvider.fileToSend = File.createTempFile("send", ".jpg")
        val image = Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        // savingImages reports through its callback; the latch waits up to 10 seconds for it.
        val saved = CountDownLatch(1)
        state.savingImages(image, "#32C957", ApplicationProvider.getApplicationContext()) { saved.countDown() }
        assertTrue(saved.await(10, TimeUnit.SECONDS))
        val sent = FilesProvider.fileToSend!!.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        assertEquals(700, sent.width)
        assertTrue(isColor(sent.getPixel(200, 200), Color.parseColor("#32C957")))
        assertTrue(isColor(sent.getPixel(600, 600), Color.WHITE))

        // cancel clears the points and sets the colour back to 0.
        state.cancel()
        assertEquals(0, state.points.size)
        assertEquals(0, state.actualSelectedColor.value)
    }

    @Test fun anImageWithNoDateShowsItsCardWithoutOne() {
        // setContent replaces the activity's screen with one CardItem for an ImagePost that has no
        // date.
        AppStart.launch().onActivity { it.setContent { CardItem(ImagePost(description = "senza data"), true, {}, 0) } }
        rule.waitForText("senza data")
        // The label stays, with nothing after it.
        assertTrue(rule.hasText("Data:  "))
    }

    @Test fun minDateIsThePostsOwnDate() {
        // "05/03/2021 12:30" is read day first, giving 5 March 2021 12:30 with seconds cleared. A
        // post with no date gives null.
        val min = InsertNewImageState().getMinDate(PostViewModel(date = "05/03/2021 12:30"))
        assertEquals(Calendar.getInstance().apply { clear(); set(2021, Calendar.MARCH, 5, 12, 30) }.time, min)
        assertNull(InsertNewImageState().getMinDate(PostViewModel()))
    }

    @Test fun aFailedReloadCrashesAndItsRetryLoadsThePost() {
        val up = server()
        val down = server()
        System.setProperty("alga.server", down.baseUrl)
        // down is started only for its address and then stopped, so alga.server points at a port
        // where nothing listens.
        down.stop()
        servers.remove(down)
        val post = up.addPost("Via Roma 1, Genova", 44.4, 8.9, "2024-06-01 10:00:00 +0000", "alghe")
        // The state only knows the post's id; reload has to fetch the rest.
        val state = InsertNewImageState(modelToEdit = mutableStateOf(PostViewModel(id = post.id)))

        runBlocking { state.reload() }
        // A reload from the stopped server ends in RELOAD_CRASHED.
        waitFor { state.state.value == InsertNewImageState.RELOAD_CRASHED }
        // a recreation while the post isn't loaded keeps it empty
        assertNull(InsertNewImageModuleStateSaver.restore(listOf(listOf(null, 0)))!!.modelToEdit.value)

        // The retry goes to the live server and must load the post's address.
        System.setProperty("alga.server", up.baseUrl)
        runBlocking { state.reload() }
        waitFor { state.state.value == InsertNewImageState.IMAGE_NOT_YET_CHOOSEN }
        assertEquals("Via Roma 1, Genova", state.modelToEdit.value!!.address)
    }
}
