/*
 * Adapts manageButtons to a Function0, so MainPage can use it as the main button's onClick. It
 * captures the state and pager from the composition that built it.
 */
package com.example.Alga.ComposableFragments

import com.google.accompanist.pager.PagerState

/**
 * Reruns manageButtons with the pager state given at construction on every invocation.
 */
internal class ManageButtonsAction(private val state: MainPageState, private val pagerState: PagerState) : Function0<Unit> {
    override fun invoke() {
        state.manageButtons(pagerState)
    }
}
