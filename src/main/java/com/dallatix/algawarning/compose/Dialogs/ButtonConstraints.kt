/*
 * Places a fixed 237 by 50 dp element centred across the card and lifted above the card's bottom
 * edge.
 */
package com.dallatix.algawarning.compose.Dialogs

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class ButtonConstraints(private val card: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {

    override fun invoke(scope: ConstrainScope) {

        scope.start.linkTo(
                anchor = card.start, margin = 0.dp, goneMargin = 0.dp)
        scope.end.linkTo(
                anchor = card.end, margin = 0.dp, goneMargin = 0.dp)
        // The element's bottom sits 80 dp above the card's bottom. If the card is gone, that
        // margin drops to 0.
        scope.bottom.linkTo(
                anchor = card.bottom, margin = 80.dp, goneMargin = 0.dp)
        scope.width = Dimension.value(237.dp)
        scope.height = Dimension.value(50.dp)

    }

}
