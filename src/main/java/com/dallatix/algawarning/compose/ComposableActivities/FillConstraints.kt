/*
 * Pins an element's four edges to its parent's edges and sizes it to fill the space between them.
 */
package com.dallatix.algawarning.compose.ComposableActivities

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

object FillConstraints : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) =
        with(scope) {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
            // fillToConstraints takes the size from the linked anchors, here the parent's full
            // width and height.
            width = Dimension.fillToConstraints
            height = Dimension.fillToConstraints
        }
}
