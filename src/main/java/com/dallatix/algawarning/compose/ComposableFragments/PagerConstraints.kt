/*
 * A constrain block that links all four edges of the pager to the parent.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

/**
 * The editing pager fills the whole layout; the bars are drawn over it.
 */
internal object PagerConstraints : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start)
        scope.end.linkTo(scope.parent.end)
        scope.top.linkTo(scope.parent.top)
        scope.bottom.linkTo(scope.parent.bottom)
        // With every edge linked, fillToConstraints in both axes sizes the pager to exactly the
        // parent.
        scope.width = Dimension.fillToConstraints
        scope.height = Dimension.fillToConstraints
    }
}
