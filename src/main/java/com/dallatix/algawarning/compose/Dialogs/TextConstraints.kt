/*
 * Places an element below the title, inset 40 dp from each side of the card, filling that width
 * and sizing its height to its content.
 */
package com.dallatix.algawarning.compose.Dialogs

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class TextConstraints(
        private val card: ConstrainedLayoutReference,
        private val title: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {

    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(
                anchor = card.start,
                margin = 40.dp,
                goneMargin = 0.dp)
        scope.end.linkTo(
                anchor = card.end,
                margin = 40.dp,
                goneMargin = 0.dp)
        scope.top.linkTo(
                anchor = title.bottom,
                margin = 18.dp,
                goneMargin = 0.dp)
        // The width takes the space left between the two 40 dp margins. A card 313 dp wide gives
        // 313 − 80 = 233 dp.
        scope.width = Dimension.fillToConstraints
        scope.height = Dimension.wrapContent
    }
}
