/*
 * Runs MainActivity once under Robolectric and reports what appeared. It waits until Compose shows
 * any text or a dialog is showing. It then prints the Compose texts and the alert's TextView
 * texts, and draws both into one PNG. The server field is set when the class is constructed,
 * before the rule launches the activity, so alga.server is already set at launch.
 */
package com.dallatix.algawarning.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import backendstub.BackendServer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Starts the app the way it runs here (the README's start command; not part of the test run):
 * the backend stand-in on this machine (port alga.port, 8080 unless given, with the update
 * settings alga.appId, alga.latest, alga.minimum, alga.link and alga.description) unless
 * alga.server already names a running one, then MainActivity under Robolectric. Once the first
 * screen with text, or the update alert, is up it prints what they show and writes
 * target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * A BackendServer is started only when alga.server is unset, and its baseUrl is written back
     * into alga.server. Otherwise server stays null and nothing is stopped at the end.
     */
    private val server = if (System.getProperty("alga.server") == null)
        /**
         * The five update settings are read in this fixed order. An unset one is passed on as
         * null.
         */
        BackendServer.withUpdateSettings(System.getProperty("alga.port", "8080").toInt(),
            listOf("alga.appId", "alga.latest", "alga.minimum", "alga.link", "alga.description").map(System::getProperty))
            .also { System.setProperty("alga.server", it.baseUrl) }
    else null

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun run() {
        println("Backend: ${System.getProperty("alga.server")}")
        // An empty substring matches every node that has text, so the wait ends at the first text
        // on screen. After 15 seconds, waitUntil fails the run.
        rule.waitUntil(15_000) {
            shadowOf(Looper.getMainLooper()).idle() // the update alert is shown from a post to the main thread
            rule.onAllNodesWithText("", substring = true).fetchSemanticsNodes().isNotEmpty() || alert() != null
        }
        rule.waitForIdle()
        println("On the screen:")
        // The unmerged tree keeps each Text node's own strings, so they print one by one instead
        // of merged per button or row.
        texts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("  $it") }
        val alert = alert()?.window?.decorView
        if (alert != null) {
            println("In the alert:")
            texts(alert).forEach { println("  $it") }
        }
        val png = File("target/screenshot.png").apply { parentFile.mkdirs() }
        val view = rule.activity.window.decorView
        // The bitmap takes the activity's decor size; the alert is drawn into the same bitmap
        // afterwards.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        rule.runOnUiThread {
            val canvas = Canvas(bitmap)
            view.draw(canvas)
            // Centres the alert over the activity. For a 1080x1920 screen and a 900x600 alert, the
            // canvas shifts by 90 and 660 before the alert is drawn.
            canvas.translate((view.width - (alert?.width ?: 0)) / 2f, (view.height - (alert?.height ?: 0)) / 2f)
            alert?.draw(canvas)
        }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
        server?.stop()
    }

    /**
     * Only the most recent dialog is considered, and only while it is still showing.
     */
    private fun alert() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /**
     * Depth-first over the View tree. A shown TextView with non-empty text contributes its text
     * first, then a ViewGroup's children contribute theirs in child order.
     */
    private fun texts(view: View): List<String> =
        (if (view is TextView && view.isShown && view.text.isNotEmpty()) listOf(view.text.toString()) else emptyList()) +
            ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { texts(group.getChildAt(it)) } } ?: emptyList())

    /**
     * A node's Text property can hold several strings. They come before the texts of the node's
     * children, in tree order.
     */
    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            node.children.flatMap { texts(it) }
}
