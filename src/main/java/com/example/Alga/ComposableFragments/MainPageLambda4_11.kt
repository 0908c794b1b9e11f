package com.example.Alga.ComposableFragments

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

/**
 * Places a fixed 53dp square 20dp from the parent's end. Its bottom margin follows
 * addingButtonPadding, with any fraction dropped by toInt.
 */
internal class MainPageLambda4_11(private val state: MainPageState) : Function1<ConstrainScope, Unit> {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.end.linkTo(constrainAs.parent.end, margin = 20.dp)
        constrainAs.bottom.linkTo(
            constrainAs.parent.bottom,
            margin = state.addingButtonPadding.value.toInt().dp
        )
        constrainAs.height =  Dimension.value(53.dp)
        constrainAs.width =  Dimension.value(53.dp)
    }
}
