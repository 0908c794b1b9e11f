/*
 * Callback that passes the captured pager state to the page state's udpate method each time it
 * runs.
 */
package com.example.Alga.ComposableFragments

import com.google.accompanist.pager.PagerState

internal class UpdatePagerAction(private val state:MainPageState, private val pagerState: PagerState) : () -> Unit
{
    override fun invoke() {
        state.udpate(pagerState)
    }

}
