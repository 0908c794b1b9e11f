/*
 * A reusable constraint block that makes an element cover its whole parent. Because it is an
 * object, one instance serves every caller.
 */
package com.example.Alga.ComposableFragments

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

/**
 * Stretches the element over the parent: all four edges are linked, and fillToConstraints then
 * sizes it to exactly the parent's bounds.
 */
internal object FillParentConstraints : Function1<ConstrainScope, Unit> {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.top.linkTo(constrainScope.parent.top)
        constrainScope.bottom.linkTo(constrainScope.parent.bottom)
        constrainScope.end.linkTo(constrainScope.parent.end)
        constrainScope.start.linkTo(constrainScope.parent.start)
        // Without fillToConstraints the element would keep its own size and would only be centred
        // between the four linked edges.
        constrainScope.height = Dimension.fillToConstraints
        constrainScope.width =  Dimension.fillToConstraints
    }
}
