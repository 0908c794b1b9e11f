/*
 * Suspend callback that asks the map state to load posts for the given map bounds, handing it a
 * new card-closing action and the caller's map-update callback.
 */
package com.example.Alga.ComposableFragments

import com.google.accompanist.pager.PagerState
import com.google.android.gms.maps.model.LatLngBounds

internal class GetPostsAction(private val mapState:MapFragmentState,private val state:MainPageState,private val pagerState: PagerState) : suspend (LatLngBounds,() -> Unit) -> Unit
{
    override suspend fun invoke(bounds:LatLngBounds,updateMap:() -> Unit) {
        mapState.GetPosts(bounds,CloseCardsAction(state,pagerState),updateMap)
    }

}
