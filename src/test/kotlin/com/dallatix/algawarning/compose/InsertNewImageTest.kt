package com.dallatix.algawarning.compose

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import backendstub.BackendServer
import com.dallatix.algawarning.compose.ComposableFragments.DrawingImageState
import com.dallatix.algawarning.compose.ServicesProviders.FilesProvider
import com.dallatix.algawarning.dataSource.PostViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.Calendar
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class InsertNewImageTest {
    private val servers = mutableListOf<BackendServer>()

    @After fun tearDown() {
        servers.forEach { it.stop() }
        System.clearProperty("alga.server")
    }

    private fun server() = BackendServer().start().also { servers.add(it) }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(condition())
    }

    private fun isColor(pixel: Int, expected: Int) =
        listOf(Color::red, Color::green, Color::blue).all { Math.abs(it(pixel) - it(expected)) < 40 }

    @Test fun countingKeepsOneColourCancelClearsAndSavingDrawsThePointsOnTheImage() {
        val state = DrawingImageState()
        state.changeColor(1)
        state.points.add(Point(100, 100))
        state.points.add(Point(300, 300))
        state.changeColor(2)
        assertEquals(1, state.actualSelectedColor.value)
        state.cancelLast()
        assertEquals(listOf(Point(100, 100)), state.points.toList())

        // the points were tapped on a 350 px canvas showing a 700 px image
        state.width = 350
        state.height = 350
        FilesProvider.fileToSend = File.createTempFile("send", ".jpg")
        val image = Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        val saved = CountDownLatch(1)
        state.savingImages(image, "#32C957", ApplicationProvider.getApplicationContext()) { saved.countDown() }
        assertTrue(saved.await(10, TimeUnit.SECONDS))
        val sent = BitmapFactory.decodeFile(FilesProvider.fileToSend!!.path)
        assertEquals(700, sent.width)
        assertTrue(isColor(sent.getPixel(200, 200), Color.parseColor("#32C957")))
        assertTrue(isColor(sent.getPixel(600, 600), Color.WHITE))

        state.cancel()
        assertEquals(0, state.points.size)
        assertEquals(0, state.actualSelectedColor.value)
    }

    @Test fun minDateIsThePostsOwnDate() {
        val min = InsertNewImageState().getMinDate(PostViewModel(date = "05/03/2021 09:30"))
        assertEquals(Calendar.getInstance().apply { clear(); set(2021, Calendar.MARCH, 5, 9, 30) }.time, min)
    }

    @Test fun aFailedReloadCrashesAndItsRetryLoadsThePost() {
        val up = server()
        val down = server()
        System.setProperty("alga.server", down.baseUrl)
        down.stop()
        servers.remove(down)
        val post = up.addPost("Via Roma 1, Genova", 44.4, 8.9, "2024-06-01 10:00:00 +0000", "alghe")
        val state = InsertNewImageState(modelToEdit = mutableStateOf(PostViewModel(id = post.id)))

        runBlocking { state.reload() }
        waitFor { state.state.value == InsertNewImageState.RELOAD_CRASHED }

        System.setProperty("alga.server", up.baseUrl)
        runBlocking { state.reload() }
        waitFor { state.state.value == InsertNewImageState.IMAGE_NOT_YET_CHOOSEN }
        assertEquals("Via Roma 1, Genova", state.modelToEdit.value!!.address)
    }
}
