/*
 * Fixed constraints for the main toggle button in the bottom-end corner. As an object, one
 * instance is shared by every use. The exit button uses the same 53 dp size and 20 dp end margin.
 */
package com.example.Alga.ComposableFragments

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

/**
 * A 53dp square with fixed 20dp end and bottom margins. Unlike the two buttons above, it does not
 * read any padding from state.
 */
internal object MainButtonConstraints : Function1<ConstrainScope, Unit> {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.end.linkTo(constrainScope.parent.end, margin = 20.dp)
        // The constant margin keeps this button fixed, while the buttons it reveals move by their
        // state paddings.
        constrainScope.bottom.linkTo(constrainScope.parent.bottom, margin =  20.dp)

        constrainScope.height =  Dimension.value(53.dp)
        constrainScope.width =  Dimension.value(53.dp)
    }
}
