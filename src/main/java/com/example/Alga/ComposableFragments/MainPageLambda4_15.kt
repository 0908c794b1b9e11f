package com.example.Alga.ComposableFragments

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

/**
 * A 53dp square with fixed 20dp end and bottom margins. Unlike the two buttons above, it does not
 * read any padding from state.
 */
internal object MainPageLambda4_15 : Function1<ConstrainScope, Unit> {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.end.linkTo(constrainAs.parent.end, margin = 20.dp)
        constrainAs.bottom.linkTo(constrainAs.parent.bottom, margin =  20.dp)

        constrainAs.height =  Dimension.value(53.dp)
        constrainAs.width =  Dimension.value(53.dp)
    }
}
