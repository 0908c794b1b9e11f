/*
 * Drives AllPosts.init the way the list does, against a BackendServer holding ten posts and
 * against an address where nothing listens. After each load it checks firstLoadingState,
 * pageLoadingState, page and posts. load points alga.server at one or the other, then idles the
 * main looper until job goes back to null, which marks the load as over. A single test walks the
 * whole sequence, so each load starts from the state the previous one left.
 */
package com.example.Alga.ComposableFragments

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import backendstub.BackendServer
import com.dallatix.algawarning.compose.ui.theme.AllPosts
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The posts list's paging: what AllPosts asks as the list reaches its end. */
@RunWith(RobolectricTestRunner::class)
class AllPostsPagingTest {
    private val server = BackendServer().start()
    /**
     * A server started and stopped straight away leaves a base URL where no connection succeeds.
     */
    private val dead = BackendServer().start().also { it.stop() }.baseUrl
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val list = AllPosts()

    @After fun tearDown() {
        // the main thread runs what the state changes left for it, so the next test starts clean
        shadowOf(Looper.getMainLooper()).idle()
        server.stop()
        System.clearProperty("alga.server")
    }

    /** What the list does when it is shown or scrolled (isLast: its last item is visible). */
    private fun load(isLast: Boolean, url: String = server.baseUrl) {
        System.setProperty("alga.server", url)
        runBlocking { list.init(context, isLast, true) }
        val end = System.currentTimeMillis() + 10_000
        // Gives up after ten seconds, so a load that never ends fails on the assertions that
        // follow instead of hanging.
        while (list.job != null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test fun thePageAdvancesOnlyOnSuccessAFailureIsAskedAgainAndACompletedListStops() {
        for (i in 1..10) server.addPost("Spiaggia $i", 44.0, 9.0, "2024-05-01 10:00:00 +0000", "Segnalazione $i")
        // The first load fails, and firstLoadingState records that failure.
        load(isLast = false, url = dead)
        assertEquals(AllPosts.FIRST_CRASH_LOADING, list.firstLoadingState.value)
        load(isLast = false)
        assertEquals(AllPosts.FIRST_LOADING_COMPLETE, list.firstLoadingState.value)
        assertEquals((10 downTo 3).map { "Spiaggia $it" }, list.posts.map { it.address })
        // The first page brought eight posts, newest first, and page now names the next page to
        // ask for, 2.
        assertEquals(2, list.page)

        load(isLast = true, url = dead)
        assertEquals(AllPosts.PAGE_LOADING_CRASHED, list.pageLoadingState.value)
        // A failed page leaves page and the eight posts as they were, so the next load asks for
        // page 2 again.
        assertEquals(2, list.page)
        assertEquals(8, list.posts.size)
        load(isLast = true)
        assertEquals(listOf("Spiaggia 2", "Spiaggia 1"), list.posts.drop(8).map { it.address })
        // Page 2 appends the last two posts and moves page to 3.
        assertEquals(3, list.page)

        load(isLast = true)
        // Page 3 has nothing, so the list is marked completed and page does not advance.
        assertEquals(AllPosts.PAGE_LOADING_COMPLETED, list.pageLoadingState.value)
        assertEquals(3, list.page)
        // once completed, reaching the end asks nothing more
        runBlocking { list.init(context, true, true) }
        assertNull(list.job)
        assertEquals(AllPosts.PAGE_LOADING_COMPLETED, list.pageLoadingState.value)
    }
}
