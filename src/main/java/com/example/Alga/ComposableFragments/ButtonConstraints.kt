/*
 * Centres a fixed 100 by 53 dp button horizontally and pins it 20 dp above the parent's bottom
 * edge, wherever a ConstrainScope lambda is expected.
 */
package com.example.Alga.ComposableFragments

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal object ButtonConstraints : (ConstrainScope) -> Unit
{
    override fun invoke(it: ConstrainScope) {
        it.apply {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            bottom.linkTo(parent.bottom,20.dp)
            height = Dimension.value(53.dp)
            width = Dimension.value(100.dp)
        }
    }

}
