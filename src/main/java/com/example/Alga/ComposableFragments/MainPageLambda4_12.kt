package com.example.Alga.ComposableFragments

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

/**
 * Same placement as the adding button, but the bottom margin follows exitButtonPadding. toInt
 * drops any fraction before the conversion to dp.
 */
internal class MainPageLambda4_12(private val state: MainPageState) : Function1<ConstrainScope, Unit> {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.end.linkTo(constrainAs.parent.end, margin = 20.dp)
        constrainAs.bottom.linkTo(
            constrainAs.parent.bottom,
            margin = state.exitButtonPadding.value.toInt().dp
        )

        constrainAs.height =  Dimension.value(53.dp)
        constrainAs.width =  Dimension.value(53.dp)
    }
}
