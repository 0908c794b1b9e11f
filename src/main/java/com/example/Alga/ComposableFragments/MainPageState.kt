/*
 * Holds the animated state of a main page with a card pager, a movable guideline and a set of
 * buttons, as Compose MutableState values that composables read. ManageMainPageState must run in
 * composition before any other call here, because it fills the three coroutine scopes that the
 * launching methods dereference with !!. Opening and closing work by animating padding and alpha
 * values inside those scopes, with child coroutines so several animations run at once. ManageCard
 * and ManageChange keep the card fields isToShow, actual and paddingForCard in step with the
 * pager's page and drag state.
 */
package com.example.Alga.ComposableFragments

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.dallatix.algawarning.R
import com.dallatix.algawarning.compose.ServicesProviders.ActivityProvider
import com.google.accompanist.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Defaults describe the closed layout: button paddings of 20 are what manageButtons treats as
 * closed, actual -1 means no card is selected, and paddingForCard 0 means the card is fully
 * hidden.
 */
class MainPageState(val positionOfGuideline:  MutableState<Float> = mutableStateOf(1f), var isToShow: MutableState<Float> = mutableStateOf(0f),
    var textForButton: String = "List", var mapButtonPadding: MutableState<Int> = mutableStateOf(20),
    var addingButtonPadding: MutableState<Int> = mutableStateOf(20), var exitButtonPadding: MutableState<Int> = mutableStateOf(20),
    var isToOpen: Boolean = true, var alphaForButtons: MutableState<Float> = mutableStateOf(0f), var actual: MutableState<Int> = mutableStateOf(-1),
    var paddingForCard: MutableState<Int> = mutableStateOf(0)
){

    /**
     * Records that a drag started near page 0, so that ManageCard can hide the card once that drag
     * carries the pager to page 1.
     */
    private var DraggedByUser: Boolean = false
    var scopeForCard: CoroutineScope? = null
    //This scope is used to open and close the buttons
    var scopeForButtons: CoroutineScope? = null
    //This scope is used by udpate
    var scopeforOpenList: CoroutineScope? = null

    @Composable
    fun ManageMainPageState(){
        scopeForCard = rememberCoroutineScope()
        scopeForButtons = rememberCoroutineScope()
        scopeforOpenList = rememberCoroutineScope()
        // The derived state is remembered once and recomputed only when positionOfGuideline
        // crosses 0.5. For example, 0.3 gives the show-map string and 0.7 the show-list string.
        // ActivityProvider.activity must be non-null here.
        textForButton = remember { derivedStateOf { if(positionOfGuideline.value < 0.5f) ActivityProvider.activity!!.resources.getString(R.string.show_map_in_main_page) else ActivityProvider.activity!!.resources.getString(R.string.show_list_in_main_page) } }.value

    }

    //Runs the two update steps in parallel
    fun udpate(pager: PagerState) {
        // Both steps are children of one launched job, so they run at the same time rather than in
        // sequence.
        scopeforOpenList!!.launch {
            launch {animateGuideline(this@MainPageState)}
            launch {closeCardIfActive(this@MainPageState, pager)}
        }
    }

    //Closes the buttons, running the four closing steps in parallel
    fun closeButtons(){
        scopeForButtons!!.launch{
            launch{animateCloseMapButtonPadding(this@MainPageState)}
            launch{animateCloseAddingButtonPadding(this@MainPageState)}
            launch{animateCloseExitButtonPadding(this@MainPageState)}
            launch{animateCloseAlphaForButtons(this@MainPageState)}
        }
    }

    //Opens or closes the buttons depending on the current padding of the map button
    fun manageButtons(pager: PagerState){
        // This is an exact match against the closed padding, so a value partway through an
        // animation, such as 100, counts as open and triggers closing.
        if(mapButtonPadding.value == 20)
            openButtons(actual.value != -1, pager) //If the card isn't opened the actual values is -1
        else
            closeButtons()
    }

    @Composable
    fun ManageCard(page:Int, offset: Float, isDraggedByUser: Boolean){
        // There are three cases. A user drag on page 0 with offset at most 0.2 sets the flag. Page
        // 0 with offset below 0.1 and no drag clears it. Page 1 with offset at most 0.4 after such
        // a drag hides and deselects the card.
        if((offset <= 0.2f && page == 0) && isDraggedByUser)
            DraggedByUser = true
        else if(!isDraggedByUser && (offset < 0.1f && page == 0)){
            DraggedByUser = false
            System.out.println(" ora e false " + isDraggedByUser + " offset " + offset + " page " + page)
        }
        else if(offset <= 0.4f && page == 1 && DraggedByUser){
            isToShow.value = 0f
            actual.value = -1
            DraggedByUser = false
            paddingForCard.value = 0
        }
    }

    /**
     * This is a suspend function, so it must be called from a coroutine, and the pager scrolls
     * below suspend until they finish.
     */
    suspend fun ManageChange(pager: PagerState, index: Int){
        //If the card is closed
        if(isToShow.value == 0f) isToShow.value = 1f
        if(paddingForCard.value == 0){ //In this case the card is totally hidden
            actual.value = index
            openCard(pager)
        }
        //If the card is already opened but the user clicks on another card
        else if(actual.value != index){
            // The flag is cleared first so that scrolling through page 1 does not fall into
            // ManageCard's reset branch, which would set actual back to -1.
            DraggedByUser = false
            pager.animateScrollToPage(1)
            actual.value = index
            pager.animateScrollToPage(0)
        }

    }

    fun closeCard(pager: PagerState){
        scopeForCard!!.launch {
            animateCloseCard(this@MainPageState, pager)
        }
    }


    fun openButtons(isToCloseCard: Boolean, pager: PagerState) {
        // Each child launch runs concurrently in the buttons' scope, whose frame clock drives the
        // animations, so all animations start together instead of one after another.
        scopeForButtons!!.launch {
            if (isToCloseCard) launch {
                closeCardFromOpenButtons(this@MainPageState, pager)
            }

            launch {
                animateOpenMapButtonPadding(this@MainPageState)
            }

            // Animates from the current padding to 169 over 200 ms. Each frame's float is
            // truncated to Int, and the exit button below does the same toward 242.
            launch {
                animate(
                    initialValue = addingButtonPadding.value.toFloat(),
                    targetValue = 169f,
                    initialVelocity = 0f,
                    animationSpec = tween(200, easing = FastOutSlowInEasing)
                ) { value, _ ->
                    addingButtonPadding.value = value.toInt()
                }
            }

            launch {
                animate(
                    initialValue = exitButtonPadding.value.toFloat(),
                    targetValue = 242f,
                    initialVelocity = 0f,
                    animationSpec = tween(200, easing = FastOutSlowInEasing)
                ) { value, _ ->
                    exitButtonPadding.value = value.toInt()
                }
            }

            launch {
                animate(
                    initialValue = alphaForButtons.value,
                    targetValue = 1f,
                    initialVelocity = 0f,
                    animationSpec = tween(200, easing = FastOutSlowInEasing)
                ) { value, _ -> alphaForButtons.value = value }
            }
        }
    }

    /**
     * The pager jumps to page 0 without animation while the card padding rises from its current
     * value to 106 over 300 ms. Open buttons are closed at the same time.
     */
    fun openCard(pagerState: PagerState) {
        scopeForCard!!.launch {
            launch {
                pagerState.scrollToPage(0)
            }

            launch {
                animate(
                    initialValue = paddingForCard.value.toFloat(),
                    targetValue = 106f,
                    initialVelocity = 0f,
                    animationSpec = tween(300)
                ) { value, _ -> paddingForCard.value = value.toInt() }
            }

            launch {
                if (mapButtonPadding.value != 20) { closeButtons() }
            }
        }
    }

    /**
     * Returns a lambda shaped like animate's (value, velocity) callback, so callers can pass it to
     * animate to drive the guideline. The velocity is ignored.
     */
    fun positionOfGuidelineUpdater() : ((Float, Float) -> Unit) = { value, _ ->
        positionOfGuideline.value = value }
}
