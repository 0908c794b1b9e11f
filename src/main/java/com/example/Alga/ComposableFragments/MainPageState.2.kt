package com.example.Alga.ComposableFragments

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

class MainPageState(val positionOfGuideline:  MutableState<Float> = mutableStateOf(1f), var isToShow: MutableState<Float> = mutableStateOf(0f),
    var textForButton: String = "List", var mapButtonPadding: MutableState<Int> = mutableStateOf(20),
    var addingButtonPadding: MutableState<Int> = mutableStateOf(20), var exitButtonPadding: MutableState<Int> = mutableStateOf(20),
    var isToOpen: Boolean = true, var alphaForButtons: MutableState<Float> = mutableStateOf(0f), var actual: MutableState<Int> = mutableStateOf(-1),
    var paddingForCard: MutableState<Int> = mutableStateOf(0)
){

    private var DraggedByUser: Boolean = false
    var scope1: CoroutineScope? = null
    //This scope is used to open and close the buttons
    var scopeForButtons: CoroutineScope? = null
    //This scope is used by udpate
    var scopeforOpenList: CoroutineScope? = null

    @Composable
    fun ManageMainPageState(){
        // These scopes are reassigned on every composition. The launch methods below dereference
        // them with !!, so ManageMainPageState must have been composed before any of them is
        // called.
        scope1 = rememberCoroutineScope()
        scopeForButtons = rememberCoroutineScope()
        scopeforOpenList = rememberCoroutineScope()
        // textForButton is a plain String copied from the derived state, so it only changes when
        // this composable recomposes. Below a guideline position of 0.5 it shows the map label,
        // otherwise the list label.
        textForButton = remember { derivedStateOf { if(positionOfGuideline.value < 0.5f) ActivityProvider.activity!!.resources.getString(R.string.show_map_in_main_page) else ActivityProvider.activity!!.resources.getString(R.string.show_list_in_main_page) } }.value

    }

    //Runs the two update steps in parallel
    fun udpate(pager: PagerState) {
        scopeforOpenList!!.launch {
            launch {udpate1_1(this@MainPageState)}
            launch {udpate1_2(this@MainPageState, pager)}
        }
    }

    fun openButtons(isToCloseCard: Boolean, pager: PagerState){
        scopeForButtons!!.launch {
            openButtonsStep(isToCloseCard, this@MainPageState, pager)
        }
    }

    //Closes the buttons, running the four closing steps in parallel
    fun closeButtons(){
        scopeForButtons!!.launch{
            launch{closeButtons1(this@MainPageState)}
            launch{closeButtons2(this@MainPageState)}
            launch{closeButtons3(this@MainPageState)}
            launch{closeButtons4(this@MainPageState)}
        }
    }

    //Opens or closes the buttons depending on the current padding of the map button
    fun manageButtons(pager: PagerState){
        // A padding of 20 is the initial value, so the buttons count as closed.
        if(mapButtonPadding.value == 20)
            openButtons(actual.value != -1, pager) //If the card isn't opened the actual values is -1
        else
            closeButtons()
    }

    @Composable
    fun ManageCard(page:Int, offset: Float, isDraggedByUser: Boolean){
        // A user drag near page 0 sets the flag. Only when a flagged drag reaches page 1 does the
        // card reset to hidden with no active item.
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

    suspend fun ManageChange(pager: PagerState, it: Int){
        //If the card is closed
        if(isToShow.value == 0f) isToShow.value = 1f
        if(paddingForCard.value == 0){ //In this case the card is totally hidden
            actual.value = it
            openCard(pager, it)
        }
        //If the card is already opened but the user clicks on another card
        else if(actual.value != it){
            // Clearing the flag first stops ManageCard from treating the scroll to page 1 as a
            // user drag and resetting actual to -1.
            DraggedByUser = false
            // These suspend calls run in order. The card content changes while page 1 is shown,
            // and then the pager returns to page 0.
            pager.animateScrollToPage(1)
            actual.value = it
            pager.animateScrollToPage(0)
        }

    }

    fun openCard(pagerState: PagerState, it: Int){
        scope1!!.launch { openCard1(pagerState, this@MainPageState) }
    }
    fun closeCard(pager: PagerState){
        scope1!!.launch {
            closeCard1(pager, this@MainPageState)
        }
    }

}
