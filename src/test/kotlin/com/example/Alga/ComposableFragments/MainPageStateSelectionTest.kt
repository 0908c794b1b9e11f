/*
 * Drives MainPageState's card selection through MarkerClickAction and a real swipe. The activity's
 * content is replaced by a two-page HorizontalPager, wired to ManageCard with the pager's page,
 * offset and drag state. After each action, rule.waitForIdle lets the composition and the pager's
 * scrolling settle before actual, isToShow and paddingForCard are read. The rule gives each test a
 * new activity, and each test gets a new state.
 */
package com.example.Alga.ComposableFragments

import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import android.view.ViewGroup
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.dallatix.algawarning.activity.MainActivity
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import com.google.accompanist.pager.rememberPagerState
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Which post the card shows: ManageChange on a marker's click, ManageCard as the card is swiped. */
@RunWith(RobolectricTestRunner::class)
class MainPageStateSelectionTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val state = MainPageState()
    /**
     * Assigned inside the composition, so it exists only after setContent in setUp has run.
     */
    private lateinit var pager: PagerState

    @Before fun setUp() {
        // in place of the app's screens, a pager like the main screen's
        rule.activityRule.scenario.onActivity { activity ->
            (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ComposeView).setContent {
            state.ManageMainPageState()
            pager = rememberPagerState()
            // Read on every recomposition and passed to ManageCard along with the current page and
            // its offset.
            val isDragged by pager.interactionSource.collectIsDraggedAsState()
            state.ManageCard(pager.currentPage, pager.currentPageOffset, isDragged)
            HorizontalPager(count = 2, state = pager, modifier = Modifier.fillMaxSize().testTag("card")) {
                Box(Modifier.fillMaxSize())
            }
            }
        }
        rule.waitForIdle()
    }

    /** A marker's click. */
    private fun select(index: Int) {
        // scopeForCard is set during composition, so select can only be used after setUp has
        // waited for idle.
        MarkerClickAction(state.scopeForCard!!, state, pager)(index)
        rule.waitForIdle()
    }

    private fun assertCard(actual: Int, isToShow: Float, padding: Int) {
        assertEquals(actual, state.actual.value)
        assertEquals(isToShow, state.isToShow.value)
        assertEquals(padding, state.paddingForCard.value)
    }

    @Test fun aMarkerOpensTheCardAndAnotherOneSwitchesItsPost() {
        // With nothing selected, actual is -1 and the card is hidden, with no padding.
        assertCard(-1, 0f, 0)
        select(2)
        // Index 2 opens the card at padding 106, yet the pager stays on page 0.
        assertCard(2, 1f, 106)
        assertEquals(0, pager.currentPage)
        // the pager passes by page 1 without the card being closed
        select(3)
        assertCard(3, 1f, 106)
        assertEquals(0, pager.currentPage)
    }

    @Test fun swipingTheCardAwayClosesIt() {
        select(1)
        rule.onNodeWithTag("card").performTouchInput { swipeLeft() }
        rule.waitForIdle()
        assertEquals(1, pager.currentPage)
        // A swipe by the user, unlike a marker's click, resets actual to -1 and hides the card.
        assertCard(-1, 0f, 0)
    }
}
