/*
 * Used as the constrain block of a single element; it reads only the two references it holds.
 */
package com.dallatix.algawarning.compose.Dialogs

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

/**
 * Constraints for the element placed above lowerButton and centred horizontally within card.
 */
class UpperButtonConstraints(
    private val card : ConstrainedLayoutReference,
    private val lowerButton : ConstrainedLayoutReference
    ) : (ConstrainScope) -> Unit {

    override fun invoke(constrainTo: ConstrainScope) {
        // Linking both sides while the width is fixed centres the element between card's edges; if
        // card is narrower than 237 dp, the element overhangs both edges equally.
        constrainTo.start.linkTo(card.start)
        constrainTo.end.linkTo(card.end)
        // The bottom edge sits 30dp above lowerButton's top. The size is fixed at 237x50dp whatever
        // the content.
        constrainTo.bottom.linkTo(lowerButton.top, 30.dp)
        constrainTo.width = Dimension.value(237.0.dp)
        constrainTo.height = Dimension.value(50.0.dp)
    }
}
