/*
 * Constraint block that hangs an element from a horizontal anchor and sizes it from integer screen
 * dimensions.
 */
package com.example.Alga.ComposableFragments

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.Dimension

internal class HorizontalLineConstraints(private val horizontalLine:ConstraintLayoutBaseScope.HorizontalAnchor, private val screenHeight:Int, private val screenWidth:Int) : (ConstrainScope) -> Unit {
    override fun invoke(it: ConstrainScope) {
        it.apply {
            top.linkTo(horizontalLine)
            // Each Int is taken as a dp count, not pixels, so a screenHeight of 640 gives an
            // element 640.dp tall and a screenWidth of 360 gives 360.dp.
            height = Dimension.value(screenHeight.dp)
            width = Dimension.value(screenWidth.dp)
        }
    }

}
