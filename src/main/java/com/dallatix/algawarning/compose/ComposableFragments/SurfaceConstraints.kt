/*
 * A constrain block that places the surface relative to the tab bar reference it is given.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

/**
 * The white surface lies under the tab bar, from the bar's top to the bottom of the screen.
 */
internal class SurfaceConstraints(
    private val bottomBar: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start)
        scope.end.linkTo(scope.parent.end)
        // The top follows bottomBar's top, so a taller bar gives a taller surface, whose height
        // fills from there to the parent's bottom.
        scope.top.linkTo(bottomBar.top)
        scope.bottom.linkTo(scope.parent.bottom)
        scope.width = Dimension.fillToConstraints
        scope.height = Dimension.fillToConstraints
    }
}
