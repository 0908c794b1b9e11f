/*
 * Callback that refreshes the map state, using the Context it captured at construction.
 */
package com.example.Alga.ComposableFragments

import android.content.Context

internal class RefreshMapAction(private val mapState:MapFragmentState,private val context:Context): () -> Unit
{
override fun invoke() {
        mapState.refresh(context)
    }

}
