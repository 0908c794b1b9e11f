/*
 * A constrain block for the tab bar: anchored to the parent's bottom and to both sides, with a
 * fixed height.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

/**
 * The tab bar takes the last 100 dp of the screen, the room the pages leave free at their bottom.
 */
internal object BottomRowConstraints : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start)
        scope.end.linkTo(scope.parent.end)
        scope.bottom.linkTo(scope.parent.bottom)
        // fillToConstraints makes the width the span between the start and end links, so the bar
        // takes the full parent width.
        scope.width = Dimension.fillToConstraints
        scope.height = Dimension.value(100.dp)
    }
}
