/*
 * Centres a fixed 313 by 411 dp element in its parent by linking all four of its edges to the
 * parent's edges.
 */
package com.dallatix.algawarning.compose.Dialogs

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal class DialogLayoutConstraints : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start, 0.dp, 0.dp)
        scope.end.linkTo(scope.parent.end, 0.dp, 0.dp)
        scope.bottom.linkTo(scope.parent.bottom, 0.dp, 0.dp)
        scope.top.linkTo(scope.parent.top, 0.dp, 0.dp)
        // The size is fixed, so the opposing links on each axis centre the element instead of
        // stretching it.
        scope.height = Dimension.value(411.dp)
        scope.width = Dimension.value(313.dp)
    }
}
