/*
 * Places a 53 dp square map button 20 dp in from the parent's end edge, with its bottom gap taken
 * from the page state.
 */
package com.example.Alga.ComposableFragments

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal class MapButtonConstraints(private val state:MainPageState):(ConstrainScope) -> Unit
{
override fun invoke(it: ConstrainScope) {
        it.apply {
            end.linkTo(parent.end,20.dp)
            // The padding Int is read as dp, so a mapButtonPadding of 80 sets the button 80 dp
            // above the parent's bottom.
            bottom.linkTo(parent.bottom,state.mapButtonPadding.value.dp)
            height = Dimension.value(53.dp)
            width = Dimension.value(53.dp)
        }
    }

}
