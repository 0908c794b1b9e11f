/*
 * Builds the main screen inside one ConstraintLayout: a map, a list sheet that slides along a
 * horizontal guideline, and a two-page pager of selected-post cards placed by a vertical
 * guideline, with round buttons on top. Every movement and fade reads MainPageState fields such as
 * positionOfGuideline, isToShow, the button paddings and alphaForButtons. Small action classes
 * turn clicks into calls on that state. MainPageSaver keeps three of those fields across
 * recreation. The map's posts, bitmaps, location and permission live in a separate
 * MapFragmentState.
 */
package com.example.Alga.ComposableFragments

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Place
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.Saver
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.navigation.NavHostController
import com.dallatix.algawarning.compose.ui.theme.MainGreen
import com.dallatix.algawarning.compose.ui.theme.rememberAllPostsModel
import com.dallatix.algawarning.dataSource.PostViewModel
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState
import kotlinx.coroutines.launch

/**
 * Only these three fields are saved, in this order, and restore reads them back by index 0, 1, 2,
 * so both lists must change together.
 */
val MainPageSaver = Saver<MainPageState, List<Any>>(
    save = { state ->
        listOf(
            state.isToShow.value, state.positionOfGuideline.value,
            state.mapButtonPadding.value
        )
    },
    restore = { value ->
        with(value) {
            // Values are parsed through toString() so a Float or Int comes back with the right
            // type even if it was stored as another number type. Fields not saved here take
            // MainPageState's defaults.
            MainPageState(
                isToShow = mutableStateOf(this[0].toString().toFloat()),
                positionOfGuideline = mutableStateOf(this[1].toString().toFloat()),
                mapButtonPadding = mutableStateOf(this[2].toString().toInt()),
            )
        }
    }

)

/**
 * Must be called from composition. The returned MainPageState is the single object that every
 * button, action and constraint block in MainPage reads and writes.
 */
@Composable
fun RememberMainPageState(): MainPageState {
    // The state survives configuration changes and process recreation through MainPageSaver
    // instead of resetting.
    return rememberSaveable(saver = MainPageSaver) {
        // This runs only when nothing is restored. After recreation, MainPageSaver rebuilds the
        // state from the saved list instead.
        MainPageState()
    }
}

/**
 * Composes the whole screen from the caller's callbacks. The online flag is read on every
 * recomposition: a change re-runs the map retry effect and turns the card's edit button on or off.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
fun MainPage(
    navHostController: NavHostController,
    CreateNew: () -> Unit,
    logout: () -> Unit,
    EditExisting: (PostViewModel) -> Unit,
    online: Boolean,
    selected: (Int) -> Unit,
    chooseConnectionHandling: (Boolean) -> Unit
) {

    // This runs on every recomposition, not once, so the callback gets false each time MainPage is
    // redrawn.
    chooseConnectionHandling.invoke(false)
    // Because the state is remembered, every action object built below captures this same instance
    // across recompositions.
    val mainPageState = RememberMainPageState()
    // Runs on every recomposition of MainPage, before the layout below reads the state's fields.
    mainPageState.ManageMainPageState()
    // Holds the map data passed to Map: the posts, marker bitmaps, location, permission state and
    // refresh flags.
    var mapFragmentState = RememberMapFragmentState()
    // The paged post list shown in the sheet, handed to Recycler unchanged.
    var cardsListState = rememberAllPostsModel()
    // Screen size in dp. The width and height keep the sheet at full-screen size, and the width is
    // also passed to the card pager's constraints.
    val screenWidth = LocalConfiguration.current.screenWidthDp
    val screenHeight = LocalConfiguration.current.screenHeightDp

    // The pager has two pages (count = 2 below). currentPage decides where the switch button sends
    // the sheet and whether swiping is allowed.
    val pagerState = rememberPagerState() //is necessary when using  HorizontalPager compose
    // Used by the retry effect and by the location button to reload the map data.
    val context = LocalContext.current
    // True while the user is dragging the pager. It is passed to ManageCard so a drag can be told
    // apart from a settled page.
    val isDragged by pagerState.interactionSource.collectIsDraggedAsState()
    // This scope is tied to MainPage's composition. Coroutines launched by marker clicks are
    // cancelled when the page leaves the screen.
    val scope = rememberCoroutineScope()

    // re-runs whenever the online flag changes
    LaunchedEffect(online) {
        // A LaunchedEffect also runs when it first enters composition, so the map data loads once
        // when the page appears, not only after a connectivity change.
        mapFragmentState.retry(context)
    }
    // The last argument is true unless the sheet is fully hidden. For example, positionOfGuideline
    // 0.5f gives true and exactly 1f gives false.
    mapFragmentState.InitMapFragment(
        { },
        { },
        context,
        !(mainPageState.positionOfGuideline.value == 1f)
    )

    // derivedStateOf recomposes readers only when the result flips, not on every padding change.
    // For example, a padding of 41 gives 0 and 40 gives 1.
    val buttonImageState = remember {
        derivedStateOf {
            if (mainPageState.mapButtonPadding.value > 40) {
                0
            } else {
                1
            }
        }
    }
    // Delegated read of the derived state, so the switch button's icon recomposes only when the 0
    // or 1 result flips.
    val buttonImage by buttonImageState

    // All elements are siblings in this layout and are drawn in declaration order: the map first,
    // then the sheet, the buttons, and the card pager last, on top.
    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
    ) {
            // Destructures the references from createRefs. constrainAs binds each name to one
            // element below.
            val (rootComp, collapsingSheetContent, rowSwitchMode, regRefButton, switchButton, logoutButton, mapButton, uploadImgButton, exitButton, controlSelectedPost) = createRefs()

            // This is a fraction of the height from the top. At 0f the sheet covers the screen, at
            // 1f it sits below the bottom edge.
            val guidelineTopHorizontal =
                createGuidelineFromTop(mainPageState.positionOfGuideline.value)
            // Fraction of the width from the start, taken from isToShow. For example, 0.5f puts
            // the line halfway across the screen.
            val guidelineEndVertical =
                createGuidelineFromStart(mainPageState.isToShow.value)

            Box(modifier = Modifier.constrainAs(rootComp) {
                // Linking all four parent edges centres the map box on both axes.
                linkTo(parent.start, parent.top, parent.end, parent.bottom)
            }, contentAlignment = Alignment.TopStart) {
                // Called on every recomposition with the current map state. toMutableList hands
                // Map a new copy of listPost each time.
                Map(
                    mapFragmentState.isToRefresh.value,
                    mapFragmentState.isToanimate.value,
                    mapFragmentState.listPost.toMutableList(),
                    mapFragmentState.unselectedMarkerBitmap.value,
                    mapFragmentState.selecetedMarkerBitmap.value,
                    mainPageState.actual.value,
                    { },
                    mapFragmentState.location.value,
                    // A marker click selects its post and opens its card.
                    MarkerClickAction(scope, mainPageState, pagerState),
                    mapFragmentState.permissionState!!,
                    {
                        // Asks the system for the location permission when Map requests it.
                        mapFragmentState.permissionState?.launchPermissionRequest()
                    },
                    GetPostsAction(mapFragmentState, mainPageState, pagerState)
                    )
            }
            // The sheet's top follows the horizontal guideline, so a lower positionOfGuideline
            // moves it up. Its alpha is 1 minus that value: opaque at 0f, half transparent at
            // 0.5f, invisible at 1f.
            Box(
                modifier = Modifier
                    .constrainAs(collapsingSheetContent) {
                        top.linkTo(guidelineTopHorizontal)
                        start.linkTo(parent.start)
                        // The sheet keeps full-screen size, so moving the guideline slides it
                        // instead of resizing the list.
                        height = Dimension.value(screenHeight.dp)
                        width = Dimension.value(screenWidth.dp)
                    }
                    .alpha(1 - mainPageState.positionOfGuideline.value)
                ,
                contentAlignment = Alignment.TopStart
            ) {
                // Forwards a tapped post unchanged to EditExisting and passes the online flag
                // through to the list.
                Recycler(name = "", state = cardsListState, EditExisting = { post ->
                    EditExisting(post)
                },online = online)
            }

            // This springs the list sheet fully open (0f) or hidden (1f) and closes an open card.
            // From the half state 0.5f it opens fully.
            Button(
                onClick = UpdatePagerAction(mainPageState, pagerState),
                modifier = Modifier.constrainAs(rowSwitchMode) {
                    end.linkTo(parent.end, margin = 16.dp)
                    top.linkTo(parent.top, margin = 16.dp)
                },
                shape = CircleShape
            ) {
                // Shows Menu while the sheet is fully hidden at exactly 1f, and Place at any other
                // position such as 0.5f.
                Icon(
                    if (mainPageState.positionOfGuideline.value == 1f) Icons.Default.Menu else Icons.Default.Place,
                    null
                )
            }
            // without location permission the button is only shown half transparent, or hidden
            val buttonAlpha: Float =
                if (mapFragmentState.permissionState!!.hasPermission) mainPageState.alphaForButtons.value
                    else if (mainPageState.alphaForButtons.value > 0.5f) 0.5f else 0f
            // Worked example for buttonAlpha: without permission, an alphaForButtons of 0.8 gives
            // 0.5 and 0.3 gives 0. With permission, the value passes through unchanged. This
            // modifier pins the location button to the bottom-end corner.
            val modifier =
                Modifier
                    .constrainAs(mapButton) {
                        end.linkTo(parent.end, margin = 16.dp)
                        // mapButtonPadding sets this bottom margin, so changing it moves the
                        // location button relative to the main button. The same value above 40
                        // also switches the main icon to delete.
                        bottom.linkTo(parent.bottom, margin = mainPageState.mapButtonPadding.value.dp)
                    }
                    .alpha(buttonAlpha).clip(CircleShape).background(MainGreen)

                   // The button is disabled without location permission, so retry is never
                   // triggered from here in that case.
                   IconButton(
                       onClick = {
                        mapFragmentState.retry(context)
                    },
                modifier = modifier,
                enabled = mapFragmentState.permissionState!!.hasPermission,
                content = { Image(Icons.Default.LocationOn, "upload",) }
            )
            // Placed by AddingButtonConstraints from mainPageState, and faded with alphaForButtons
            // like the location and exit buttons. The alpha modifier only changes drawing, so the
            // button stays enabled at any alpha.
            IconButton(onClick = CreateNewAction(CreateNew),
                modifier = Modifier
                    .constrainAs(uploadImgButton, AddingButtonConstraints(mainPageState))
                    .alpha(mainPageState.alphaForButtons.value)
                    .clip(CircleShape)
                    .background(MainGreen),
                content = { Image(Icons.Default.AddCircle, "upload") }
            )
            // Fades with alphaForButtons like the create button. ExitButtonConstraints moves it by
            // exitButtonPadding.
            IconButton(onClick = LogoutAction(logout),
                modifier = Modifier
                    .constrainAs(exitButton, ExitButtonConstraints(mainPageState))
                    .alpha(mainPageState.alphaForButtons.value)
                    .clip(CircleShape)
                    .background(MainGreen),
                content = { Image(Icons.Default.ExitToApp, "upload") }
            )

            // Page 0 opens the sheet halfway, and any other page hides it.
            IconButton(
                onClick = {
                    mainPageState.positionOfGuideline.value =
                        if (pagerState.currentPage == 0) 0.5f else 1f
                }, modifier = Modifier
                    .constrainAs(switchButton) {
                        // Pinned 16 dp from the top-start corner, opposite the row-switch button
                        // at the top end.
                        top.linkTo(parent.top, margin = 16.dp)
                        start.linkTo(parent.start, margin = 16.dp)
                    }
                    .clip(CircleShape)
                    .alpha(0.95f)
                    .background(Color(0xFF84CBCC)), content = {
                    Icon(if (buttonImage == 0) Icons.Default.Place else Icons.Default.Menu, null)
                })
            // The main button opens and closes the location, create and logout buttons.
            IconButton(onClick = ManageButtonsAction(mainPageState, pagerState),
                modifier = Modifier.constrainAs(regRefButton, MainButtonConstraints).clip(CircleShape).background(MainGreen),
                content = { MainButtonIcon(buttonImageState)() })

            // This runs every recomposition before the pager, feeding it the live page, offset and
            // drag flag.
            mainPageState.ManageCard(pagerState.currentPage, pagerState.currentPageOffset, isDragged)
            // Swiping is allowed only while a post is selected and the pager is on page 0. For
            // example, actual 3 on page 0 allows a swipe, actual -1 blocks it, and once on page 1
            // the user cannot swipe back by hand.
            HorizontalPager(
                state = pagerState,
                count = 2,
                modifier = Modifier
                    // The pager ends at the vertical guideline, so isToShow slides it sideways:
                    // 0f places it fully off screen, 1f shows it.
                    .constrainAs(controlSelectedPost, SelectedPostCardConstraints(guidelineEndVertical, mainPageState, screenWidth)),
                userScrollEnabled = (mainPageState.actual.value != -1) && (pagerState.currentPage != 1)
            ) { currentPage ->
                SelectedPostPage(mainPageState, mapFragmentState, online, EditExisting)(this, currentPage)
                // getOrNull returns null when actual is -1 or past the end of listPost, so no edit
                // button is drawn without a valid selection.
                val post = mapFragmentState.listPost.getOrNull(mainPageState.actual.value)
                if (post != null) {
                    // Editing needs a connection, so the button is disabled while offline.
                    IconButton(onClick = { EditExisting(post) }, enabled = online) {
                        Icon(Icons.Default.Edit, null)
                    }
                }
            }
        }

}
