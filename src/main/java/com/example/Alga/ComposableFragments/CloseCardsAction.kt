/*
 * Zero-argument callback that closes the buttons first and then the card shown in the given pager.
 */
package com.example.Alga.ComposableFragments

import com.google.accompanist.pager.PagerState

internal class CloseCardsAction(private val state:MainPageState,private val pagerState: PagerState): () -> Unit
{
    override fun invoke() {
        state.closeButtons()
        state.closeCard(pagerState)
    }

}
