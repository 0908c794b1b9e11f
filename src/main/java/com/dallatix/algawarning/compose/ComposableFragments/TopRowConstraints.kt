/*
 * A constrain block for the top bar, anchored to the parent's top, with inset sides and a fixed
 * height.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

/**
 * The top bar takes the first 90 dp of the screen, the room the pages leave free at their top,
 * with the 23 dp side margins of the pages.
 */
internal object TopRowConstraints : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start, 23.dp)
        scope.end.linkTo(scope.parent.end, 23.dp)
        scope.top.linkTo(scope.parent.top)
        // The width is the parent's width less both margins: a 360 dp parent gives 314 dp.
        scope.width = Dimension.fillToConstraints
        scope.height = Dimension.value(90.dp)
    }
}
