/*
 * Calls state.closeCard with the pager only when actual.value is not -1.
 */
package com.example.Alga.ComposableFragments

import com.google.accompanist.pager.PagerState

suspend fun closeCardIfActive(state: MainPageState, pager: PagerState) {
    if (state.actual.value != -1)
        state.closeCard(pager)
}
