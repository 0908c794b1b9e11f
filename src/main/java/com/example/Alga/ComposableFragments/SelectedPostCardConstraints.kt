/*
 * Constraint block for the selected post's card, used where ConstraintLayout expects a
 * ConstrainScope lambda; every invoke reads the bottom margin again from the shared MainPageState.
 */
package com.example.Alga.ComposableFragments

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.Dimension

/**
 * The card's end is pinned to guidelineForCard rather than to the parent, so moving the guideline
 * shifts the card horizontally. Width is screenWidth in dp, height a fixed 115dp.
 */
internal class SelectedPostCardConstraints(private val guidelineForCard: ConstraintLayoutBaseScope.VerticalAnchor, private val state: MainPageState, private val screenWidth: Int) : Function1<ConstrainScope, Unit> {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.end.linkTo(guidelineForCard)
        // The margin is state.paddingForCard read at each invoke, so a value of 20 places the card
        // 20dp above the parent's bottom.
        constrainScope.bottom.linkTo(
            constrainScope.parent.bottom,
            margin = state.paddingForCard.value.dp
        )
        // screenWidth is taken as dp, not pixels: 411 gives a 411dp-wide card.
        constrainScope.width =  Dimension.value(screenWidth.dp)
        constrainScope.height =  Dimension.value(115.dp)
    }
}
