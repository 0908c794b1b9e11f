package com.example.Alga.ComposableFragments

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

/**
 * Stretches the element over the parent: all four edges are linked, and fillToConstraints then
 * sizes it to exactly the parent's bounds.
 */
internal object MainPageLambda4_1 : Function1<ConstrainScope, Unit> {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(constrainAs.parent.top)
        constrainAs.bottom.linkTo(constrainAs.parent.bottom)
        constrainAs.end.linkTo(constrainAs.parent.end)
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.height = Dimension.fillToConstraints
        constrainAs.width =  Dimension.fillToConstraints
    }
}
