/*
 * Constraint block for a header button with a fixed size of 22 by 25 dp. Its start edge sits on a
 * guideline supplied by the caller. Linking both its top and bottom to the parent centers it
 * vertically.
 */
package com.dallatix.algawarning.compose.ComposableActivities

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.Dimension

class MainHeaderButtonConstraints(private val startButtonGuideline: ConstraintLayoutBaseScope.VerticalAnchor):
    (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) =
        with(scope) {
            start.linkTo(startButtonGuideline)
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)

            height = Dimension.value(25.dp)
            width = Dimension.value(22.dp)
        }
}
