package com.dallatix.algawarning.activity

import android.graphics.Bitmap
import android.graphics.Canvas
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
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app the way it runs here (the README's start command; not part of the test run):
 * the backend stand-in on this machine (port alga.port, 8080 unless given) unless alga.server
 * already names a running one, then MainActivity under Robolectric. Once the first screen with
 * text is up it prints what the screen shows and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val server = if (System.getProperty("alga.server") == null)
        BackendServer(System.getProperty("alga.port", "8080").toInt()).start()
            .also { System.setProperty("alga.server", it.baseUrl) }
    else null

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun run() {
        println("Backend: ${System.getProperty("alga.server")}")
        rule.waitUntil(15_000) { rule.onAllNodesWithText("", substring = true).fetchSemanticsNodes().isNotEmpty() }
        rule.waitForIdle()
        println("On the screen:")
        texts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("  $it") }
        val png = File("target/screenshot.png").apply { parentFile.mkdirs() }
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
        server?.stop()
    }

    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            node.children.flatMap { texts(it) }
}
