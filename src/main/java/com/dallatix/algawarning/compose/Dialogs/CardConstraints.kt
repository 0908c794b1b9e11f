/*
 * Constrains a composable to span a card's start and end edges, for use as a ConstraintLayout
 * constrainAs block.
 */
package com.dallatix.algawarning.compose.Dialogs

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class CardConstraints(
    private val card : ConstrainedLayoutReference
) : (ConstrainScope) -> Unit{

    override fun invoke(constrainTo: ConstrainScope) {
        constrainTo.start.linkTo(card.start)
        constrainTo.end.linkTo(card.end)
        // Top sits 78 dp below the card's top.
        constrainTo.top.linkTo(card.top, 78.0.dp)
    }
}
