/*
 * Runs the main screen through the MainScreen helper, whose post, start, fix and restart calls set
 * up each case; tearDown stops it after every test. Nodes are found by their semantics: card text
 * as text under a node with a horizontal scroll range, the list as the node that has both a
 * vertical range and scroll to index, and the buttons by their position or by their order among
 * the nodes described as upload. Every action is followed by waitFor, because loads and animations
 * finish outside the test thread.
 */
package com.example.Alga.ComposableFragments

import android.location.LocationManager
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import com.dallatix.algawarning.compose.ui.theme.AllPosts
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.dallatix.algawarning.compose.ServicesProviders.GeoHandler
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.dallatix.algawarning.compose.ComposableActivities.AppStart.openMainButtons

@RunWith(RobolectricTestRunner::class)
class MainPageTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val screen = MainScreen(rule)

    @After fun tearDown() = screen.stop()

    private fun has(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Nodes that define a horizontal scroll range stand for the card's pager.
     */
    private val isPager = SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange)
    private fun onCard(text: String) = rule.onAllNodes(hasText(text) and hasAnyAncestor(isPager)).fetchSemanticsNodes().isNotEmpty()

    /** Clicks, of the nodes that match, the one that [place] puts last. */
    private fun clickLast(matcher: SemanticsMatcher, place: (Rect) -> Float) {
        val nodes = rule.onAllNodes(matcher)
        // Clicks the matching node with the greatest value of place; with a place of right edge,
        // that is the node furthest to the right.
        nodes.fetchSemanticsNodes().let { all -> nodes[all.indexOf(all.maxBy { place(it.boundsInRoot) })].performClick() }
    }

    @Test fun postsAroundMeLoadAndTheSelectedPostShowsItsCardWhichEditsIt() {
        screen.post("Spiaggia di Levante", 44.30, 9.35, "Alghe rosse")
        screen.post("Porto Antico", 44.41, 8.92, "Schiuma verde")
        screen.post("Lontano", 40.0, 15.0, "Fuori zona")
        screen.start()
        screen.fix(44.35, 9.1)
        // The fix becomes the location, and the map state moves to LOCATION_CAUGHT.
        assertEquals(44.35, screen.map.location.value!!.latitude, 0.0)
        assertEquals(MapFragmentState.LOCATION_CAUGHT, screen.map.state.value)

        // the visible bounds once the camera is on the fix, handed to the map's getPosts
        val bounds = LatLngBounds(LatLng(44.0, 8.5), LatLng(44.7, 9.7))
        // GetPostsAction is called directly, with an empty callback, instead of waiting for the
        // camera to move.
        runBlocking { GetPostsAction(screen.map, screen.page, screen.pager).invoke(bounds) { } }
        screen.waitFor { screen.map.isToRefresh.value == MapFragmentState.LOADING_COMPLETED }
        // Latitudes 44.0 to 44.7 and longitudes 8.5 to 9.7 take in the two nearby posts and leave
        // out the one at 40.0, 15.0.
        assertEquals(listOf("Porto Antico", "Spiaggia di Levante"), screen.map.listPost.map { it.address })
        screen.waitFor { has("Segnalazioni caricate") }

        // a marker's click hands its index on
        val markerClick = MarkerClickAction(screen.page.scopeForCard!!, screen.page, screen.pager)
        markerClick(1)
        screen.waitFor { onCard("Spiaggia di Levante") }
        // The card shows the stored date as it is, unformatted, beside the description.
        assertTrue(onCard("2024-05-01 10:00:00 +0000") && onCard("Alghe rosse"))
        markerClick(0)
        screen.waitFor { onCard("Porto Antico") && !onCard("Spiaggia di Levante") }
        // actual follows the index of the marker last clicked.
        assertEquals(0, screen.page.actual.value)

        rule.onNode(hasText("Porto Antico") and hasAnyAncestor(isPager)).performClick()
        // Clicking the card opens the edit route.
        screen.waitFor { "EditPost" in screen.routes() }
    }

    /** The top right button switches between map and list. */
    private fun openList() {
        // Of the clickable nodes with no content description, the rightmost one is taken as the
        // toggle.
        clickLast(hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription)) { it.right }
        // The switch counts as over once positionOfGuideline reaches 0.
        screen.waitFor { screen.page.positionOfGuideline.value == 0f }
    }

    private val list get() = rule.onNode(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))

    @Test fun theListSheetLoadsEightPostsAPageAndMoreAsItScrolls() {
        for (i in 1..10) screen.post("Spiaggia $i", 44.0, 9.0, "Segnalazione $i")
        screen.start()
        openList()

        val posts = screen.found<AllPosts>().single().posts
        screen.waitFor { has("Spiaggia 10") }
        // The first page brings eight of the ten posts.
        assertEquals(8, posts.size)
        // Scrolling to index 9 reaches the end of the first eight and asks for the second page.
        list.performScrollToIndex(9)
        screen.waitFor { posts.size == 10 }
        list.performScrollToIndex(10)
        screen.waitFor { has("Spiaggia 1") }

        // the create button, raised by the main button, opens the new post flow
        rule.openMainButtons()
        // The second of the nodes described as upload is the create button; the first is the
        // location button and the third is logout, as the last test shows.
        rule.onAllNodesWithContentDescription("upload")[1].performClick()
        screen.waitFor { "NewPost" in screen.routes() }
    }

    @Test fun anEmptyListShowsNoSpinnerAndAPostAddedLaterAppearsOnARefresh() {
        screen.start()
        openList()
        val spinner = SemanticsMatcher.expectValue(SemanticsProperties.ProgressBarRangeInfo, ProgressBarRangeInfo.Indeterminate)
        // An empty list ends with no indeterminate progress indicator left on screen.
        screen.waitFor { rule.onAllNodes(spinner).fetchSemanticsNodes().isEmpty() }

        // a pull on the still empty list, then on the list once a post is added
        val lists = screen.found<AllPosts>().single()
        list.performTouchInput { swipeDown() }
        // The first pull finishes, with nothing to show, before the post is added.
        screen.waitFor { lists.job == null }
        screen.post("Spiaggia nuova", 44.0, 9.0, "Alghe verdi")
        list.performTouchInput { swipeDown() }
        screen.waitFor { has("Spiaggia nuova") }
    }

    @Test fun locationSwitchedOffIsSeenAfterTheActivityIsRecreated() {
        screen.start()
        screen.restart()
        // Switched off only after the restart, so GeoHandler.isActive turning false shows that the
        // recreated activity still follows the location setting.
        shadowOf(screen.app.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        screen.waitFor { !GeoHandler.isActive.value }
    }

    @Test fun theMainButtonOpensTheButtonsTheLocationOneReloadsAndLogoutLeaves() {
        screen.start()
        screen.fix(44.0, 9.0)
        // the main button raises the location, create and logout buttons above it
        rule.openMainButtons()
        // Paddings 96, 169 and 242 step up by 73 from one button to the next, and the buttons are
        // fully opaque.
        assertEquals(listOf(96, 169, 242, 1f), screen.page.run { listOf(mapButtonPadding.value, addingButtonPadding.value, exitButtonPadding.value, alphaForButtons.value) })

        // A loaded area is set by hand so that the location button's reset of it can be seen.
        screen.map.bound = LatLngBounds(LatLng(43.9, 8.9), LatLng(44.1, 9.1))
        rule.onAllNodesWithContentDescription("upload")[0].performClick()
        screen.waitFor { GeoHandler.callback != null && !screen.map.isToanimate.value }
        // The location button forgets the loaded area, so the next load is a first one.
        assertNull(screen.map.bound)
        screen.fix(45.0, 10.0)
        // A later fix still updates the location after the reload.
        assertEquals(45.0, screen.map.location.value!!.latitude, 0.0)

        // logout runs the exit the frame hands in
        rule.onAllNodesWithContentDescription("upload")[2].performClick()
        screen.waitFor { "Login" in screen.routes() }
    }
}
