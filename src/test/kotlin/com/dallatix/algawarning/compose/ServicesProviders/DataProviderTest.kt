/*
 * Runs DataProvider's calls against a BackendServer started fresh for each test, whose base URL
 * the test hands over through the alga.server system property. The default time zone is set to UTC
 * first, so formatted dates don't depend on the machine. The read calls, getPosts and
 * getLocations, answer later through callbacks, so they are followed by waitForEvents, which idles
 * Robolectric's main looper until the callbacks have appended their marks to events. getPost,
 * sendPost and sendImage are checked as soon as they return, since their answers are already in
 * place by then. The last test points the property at a stopped server and expects every call to
 * reach its error callback.
 */
package com.dallatix.algawarning.compose.ServicesProviders

import android.accounts.Account
import android.os.Looper
import backendstub.BackendServer
import com.dallatix.algawarning.activity.MainActivity
import com.dallatix.algawarning.compose.ViewModels.ImagePost
import com.dallatix.algawarning.dataSource.PostViewModel
import com.example.Alga.Utils.ImageApi
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.internal.zbn
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class DataProviderTest {
    private lateinit var server: BackendServer
    /**
     * Saved before setUp changes the default, so tearDown can put the machine's own zone back for
     * later test classes.
     */
    private val zone = TimeZone.getDefault()
    /**
     * Marks appended by the callbacks in the order they run; tests compare the list whole, and
     * waitForEvents counts it.
     */
    private val events = mutableListOf<String>()

    @Before
    fun setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        server = BackendServer().start()
        // Set only after start, because the base URL is known only then; every DataProvider call
        // in these tests is pointed at the stub through this property.
        System.setProperty("alga.server", server.baseUrl)
    }

    @After
    fun tearDown() {
        server.stop()
        // Cleared so that a test which switched it to an unreachable address leaves nothing behind
        // for the next one.
        System.clearProperty("alga.server")
        TimeZone.setDefault(zone)
    }

    /** Lets the main looper run the answers that arrive from the network threads. */
    private fun waitForEvents(count: Int) {
        // Gives up after ten seconds rather than hanging, so a callback that never comes shows up
        // as a failed assertion.
        val end = System.currentTimeMillis() + 10_000
        while (events.size < count && System.currentTimeMillis() < end) {
            // Work queued on the main looper runs only when the looper is idled; the sleep gives
            // the network threads time to deliver in between.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun page(page: Int, held: List<PostViewModel>): List<PostViewModel>? {
        // Stays null when the callback carrying posts never runs, as for a page past the end.
        var result: List<PostViewModel>? = null
        runBlocking {
            DataProvider.getPosts(page, held, { result = it; events += "change" }, { events += "finish" }, { events += "error" })
        }
        // Waits for exactly one mark more than are already there, whichever callback sends it.
        waitForEvents(events.size + 1)
        return result
    }

    /** MainActivity's own start sets ActivityProvider and FilesProvider; the account is stored as the sign-in service stores it. */
    private fun startSignedIn(mail: String) {
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        zbn.zbc(activity).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, GoogleSignInAccount.fromAccount(Account(mail, "com.google")))
    }

    @Test
    fun pagedListKeepsItsPagesWhilePostsAreAdded() {
        // Ten posts at one place; the id checks below show that the stub numbers them 1 to 10 in
        // the order they are added.
        repeat(10) { server.addPost("Via $it", 40.8, 14.2, "2026-05-04 10:30:00 +0000", "post $it") }
        val first = page(1, emptyList())!!
        // Page one is the newest eight, ids 10 down to 3.
        assertEquals((10L downTo 3L).toList(), first.map { it.id })
        // Added between the two reads and newer than all the others, yet page two is still ids 2
        // and 1, so a post added in between does not shift the next page.
        server.addPost("Via nuova", 40.8, 14.2, "2026-05-05 10:30:00 +0000", "nuovo")
        assertEquals(listOf(2L, 1L), page(2, first)!!.map { it.id })
        // Past the end no posts come back: the result stays null, and finish is sent instead of
        // change.
        assertEquals(null, page(3, first))
        assertEquals(listOf("change", "change", "finish"), events)
    }

    @Test
    fun postsInBoundsAndNoResultOutside() {
        val inside = server.addPost("Napoli", 40.85, 14.25, "2026-05-04 10:30:00 +0000", "dentro")
        server.addPost("Milano", 45.46, 9.19, "2026-05-04 10:30:00 +0000", "fuori")
        var found: List<PostViewModel>? = null
        runBlocking {
            DataProvider.getLocations({ found = it; events += "found" }, { events += "error" }, { events += "none" },
                LatLngBounds(LatLng(40.0, 14.0), LatLng(41.0, 15.0)))
            DataProvider.getLocations({ events += "found" }, { events += "error" }, { events += "none" },
                LatLngBounds(LatLng(30.0, 0.0), LatLng(31.0, 1.0)))
        }
        waitForEvents(2)
        // Sorted because the two answers come from separate requests and can arrive in either
        // order; the first box holds Napoli at 40.85, 14.25 and leaves out Milano, and the second
        // box holds neither.
        assertEquals(listOf("found", "none"), events.sorted())
        assertEquals(listOf(inside.id), found!!.map { it.id })
    }

    @Test
    fun postByIdComesWithItsDateFormatted() {
        server.addPost("Napoli", 40.85, 14.25, "2026-05-04 10:30:00 +0000", "primo")
        val post = server.addPost("Salerno", 40.68, 14.77, "2026-06-01 08:05:00 +0000", "secondo")
        var got: List<PostViewModel>? = null
        runBlocking { DataProvider.getPost(post.id, { events += "error" }, { got = it }) }
        assertEquals(listOf("secondo"), got!!.map { it.description })
        // Stored as year-month-day with a zero offset and returned as day/month/year hour:minute;
        // with the default zone set to UTC, the hour stays 08:05.
        assertEquals("01/06/2026 08:05", got!![0].date)
        // a post with no date comes without one
        val undated = server.addPost("Amalfi", 40.63, 14.6, "", "senza data")
        runBlocking { DataProvider.getPost(undated.id, { events += "error" }, { got = it }) }
        assertEquals("", got!![0].date)
    }

    @Test
    fun insertPostStoresItAndAnswersItsIdUpdatePost() {
        // The post is sent for the signed-in account, so MainActivity has to be created and the
        // account stored before sendPost.
        startSignedIn("mario.rossi@example.com")
        var answer = ""
        val model = PostViewModel(address = "Via Roma 1 & 3 #2, Napoli", latitude = 40.85, longitude = 14.25, description = "Alghe verdi", tags = "verde")
        // No wait follows: the answer and the stored post are read as soon as sendPost returns.
        DataProvider.sendPost({ answer = it }, { events += "error" }, modelForEditing = model, day = 15, month = 11, year = 2026)
        val stored = server.posts.single()
        // The answer is the stored post's idUpdatePost, as text.
        assertEquals(stored.idUpdatePost.toString(), answer)
        // Day 15 with month 11 is stored in the twelfth month at midnight with a zero offset, so
        // the month counts from zero; the address keeps its & and # unchanged through the request.
        assertEquals(listOf("Via Roma 1 & 3 #2, Napoli", "Alghe verdi", "verde", "0cb2dc137c5b993b6708b0496f7f42f0", "2026-12-15 00:00:00 +0000"),
            listOf(stored.address, stored.description, stored.tags, stored.user, stored.date))
        assertEquals(listOf(40.85, 14.25), listOf(stored.latitude, stored.longitude))
    }

    @Test
    fun uploadedImageJoinsItsPostAndIsServed() {
        val post = server.addPost("Napoli", 40.85, 14.25, "2026-05-04 10:30:00 +0000", "con foto")
        // Three thousand bytes in a repeating pattern, so the copy the server serves can be
        // compared byte for byte.
        val bytes = ByteArray(3000) { (it * 7).toByte() }
        // The bytes served later are these, so sendImage takes its upload from whatever
        // FilesProvider.fileToSend holds.
        FilesProvider.fileToSend = File.createTempFile("ImageToSend", ".jpg").apply { writeBytes(bytes); deleteOnExit() }
        DataProvider.sendImage(ImagePost(cellCount = 12, colorHex = "#00FF00", description = "Macchia"), post.idUpdatePost.toString(),
            { events += "sent" }, { events += "error" }, 15, 11, 2026)
        assertEquals(listOf("sent"), events)
        val image = server.posts.single().imagePostList.single()
        // The server chooses the media name, so it is taken from the stored image; the date is
        // built from day, month and year, as for posts.
        assertEquals(ImagePost(image.mediaName, "2026-12-15 00:00:00 +0000", 12, "#00FF00", "Macchia"), image)
        // Fetched directly from ImageApi plus the media name, outside DataProvider, to check what
        // the server actually serves.
        val served = OkHttpClient().newCall(Request.Builder().url(ImageApi + image.mediaName).build()).execute().body()!!.bytes()
        assertArrayEquals(bytes, served)
    }

    @Test
    fun everyCallReportsAnErrorWhenTheServerCannotBeReached() {
        startSignedIn("mario.rossi@example.com")
        FilesProvider.fileToSend = File.createTempFile("ImageToSend", ".jpg").apply { writeBytes(ByteArray(10)); deleteOnExit() }
        // Starting a server and stopping it at once gives a base URL where nothing listens.
        val gone = BackendServer().start()
        System.setProperty("alga.server", gone.baseUrl)
        gone.stop()
        // page waits for its one mark, which here is an error.
        page(1, emptyList())
        runBlocking {
            DataProvider.getLocations({ events += "found" }, { events += "error" }, { events += "none" },
                LatLngBounds(LatLng(40.0, 14.0), LatLng(41.0, 15.0)))
            // Waits for the second error before calling getPost, whose answer is already in place
            // when runBlocking returns.
            waitForEvents(2)
            DataProvider.getPost(1L, { events += "error" }, { events += "found" })
        }
        DataProvider.sendPost({ events += "sent" }, { events += "error" }, modelForEditing = PostViewModel(address = "Napoli"), day = 15, month = 11, year = 2026)
        DataProvider.sendImage(ImagePost(), "1", { events += "sent" }, { events += "error" }, 15, 11, 2026)
        // One error from each of the five calls and nothing else: no change, found, none or sent.
        assertEquals(List(5) { "error" }, events)
    }
}
