/*
 * Places a 53 dp square button 20 dp from the parent's end. Its bottom margin is read from
 * MainPageState.exitButtonPadding inside the constrain block, so changing that state moves the
 * button up or down. MainPage applies these constraints to the logout button.
 */
package com.example.Alga.ComposableFragments

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

/**
 * Same placement as the adding button, but the bottom margin follows exitButtonPadding.
 */
internal class ExitButtonConstraints(private val state: MainPageState) : Function1<ConstrainScope, Unit> {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.end.linkTo(constrainScope.parent.end, margin = 20.dp)
        constrainScope.bottom.linkTo(
            constrainScope.parent.bottom,
            margin = state.exitButtonPadding.value.dp
        )

        constrainScope.height =  Dimension.value(53.dp)
        constrainScope.width =  Dimension.value(53.dp)
    }
}
