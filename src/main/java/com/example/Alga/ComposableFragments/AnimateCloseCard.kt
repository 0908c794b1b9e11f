/*
 * Animates the pager to page 1. Only after that scroll returns does it set actual to -1 and zero
 * isToShow and paddingForCard.
 */
package com.example.Alga.ComposableFragments

import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.PagerState

@OptIn(ExperimentalPagerApi::class)
suspend fun animateCloseCard(state: MainPageState, pager: PagerState) {
    pager.animateScrollToPage(page = 1, pageOffset = 0f)
    state.actual.value = -1
    state.isToShow.value = 0f
    state.paddingForCard.value = 0
}
