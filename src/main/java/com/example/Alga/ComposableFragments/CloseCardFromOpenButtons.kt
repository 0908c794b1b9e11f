/*
 * A plain, non-suspending function that passes the pager on to state.closeCard to close the card.
 */
package com.example.Alga.ComposableFragments

import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.PagerState

@OptIn(ExperimentalPagerApi::class)
fun closeCardFromOpenButtons(state: MainPageState, pager: PagerState) {
    state.closeCard(pager = pager)
}
