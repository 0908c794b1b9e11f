/*
 * Sizes a 91 dp square, centres it across the card's width and places it so it straddles the
 * card's top edge.
 */
package com.dallatix.algawarning.compose.Dialogs

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class SquareConstraints(private val card: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {

    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(
                anchor = card.start,
                margin = 0.dp,
                goneMargin = 0.dp)
        scope.end.linkTo(
                anchor = card.end,
                margin = 0.dp,
                goneMargin = 0.dp)
        // Both the top and the bottom anchor to the card's top edge. The fixed 91 dp height is
        // therefore split evenly, with 45.5 dp above that edge and 45.5 dp below.
        scope.top.linkTo(
                anchor = card.top,
                margin = 0.dp,
                goneMargin = 0.dp)
        scope.bottom.linkTo(
                anchor = card.top,
                margin = 0.dp,
                goneMargin = 0.dp)
        scope.height = Dimension.value(91.dp)
        scope.width = Dimension.value(91.dp)
    }
}
