/*
 * Turns a marker index into a pager change. invoke runs ManageChange inside a launched coroutine
 * with the MainPageState and PagerState given at construction.
 */
package com.example.Alga.ComposableFragments

import com.google.accompanist.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each call launches a separate coroutine on scope and does not wait for it, so rapid successive
 * calls can run ManageChange concurrently.
 */
internal class MarkerClickAction(private var scope: CoroutineScope, private val state: MainPageState, private val pagerState: PagerState) : Function1<Int, Unit> {
    override fun invoke(index: Int) {
        // With MainPage's rememberCoroutineScope, a pending change is cancelled if the page leaves
        // composition.
        scope.launch {
            state.ManageChange(pagerState, index)
        }
    }
}
