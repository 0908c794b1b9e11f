/*
 * Draws the post markers inside a GoogleMap content block. There is one marker for each non-null
 * post, and the bitmap depends on whether its index matches the selected one.
 */
package com.example.Alga.ComposableFragments

import androidx.compose.runtime.Composable
import com.dallatix.algawarning.dataSource.PostViewModel
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.GoogleMapComposable
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState

/**
 * One marker per post at its position; the post at index actual gets the selected pin. A click
 * hands the post to selectedToShow and keeps the map's default behaviour.
 */
@Composable
@GoogleMapComposable
fun MapMarkers(
    unselectedPin: BitmapDescriptor,
    selectedPin: BitmapDescriptor,
    list: List<PostViewModel?>,
    actual: Int,
    isToRefresh: Int,
    selectedToShow: (PostViewModel) -> Unit,
    dirty: Int
) {
    // Null entries are skipped but still count toward the index, so actual refers to positions in
    // the full list. For example, with [a, null, b] and actual 2, b gets the selected pin.
    list.forEachIndexed { index, post ->
        if (post != null) {
            Marker(
                state = MarkerState(position = LatLng(post.latitude, post.longitude)),
                icon = if (index == actual) selectedPin else unselectedPin,
                onClick = {
                    selectedToShow(post)
                    false
                }
            )
        }
    }
}
