/*
 * Reads MainPageState each time the constraints are applied and takes addingButtonPadding as a
 * count of dp.
 */
package com.example.Alga.ComposableFragments

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

/**
 * Places a fixed 53dp square 20dp from the parent's end. Its bottom margin follows
 * addingButtonPadding.
 */
internal class AddingButtonConstraints(private val state: MainPageState) : Function1<ConstrainScope, Unit> {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.end.linkTo(constrainScope.parent.end, margin = 20.dp)
        // For example, an addingButtonPadding of 80 puts the button's bottom 80 dp above the
        // parent's bottom; the value is a plain number that is turned into dp here.
        constrainScope.bottom.linkTo(
            constrainScope.parent.bottom,
            margin = state.addingButtonPadding.value.dp
        )
        constrainScope.height =  Dimension.value(53.dp)
        constrainScope.width =  Dimension.value(53.dp)
    }
}
