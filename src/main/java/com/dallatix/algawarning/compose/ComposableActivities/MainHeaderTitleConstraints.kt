/*
 * Centers a header title of fixed size, 136 by 21 dp, in its parent. Opposing edges link to both
 * sides of the parent while the size stays fixed.
 */
package com.dallatix.algawarning.compose.ComposableActivities

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

object MainHeaderTitleConstraints : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) =
        with(scope) {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)

            height = Dimension.value(21.dp)
            width = Dimension.value(136.dp)
        }
}
