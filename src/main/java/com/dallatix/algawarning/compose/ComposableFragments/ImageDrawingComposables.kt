/*
 * Holds composable lambdas to pass as slot content: a placeholder that draws nothing, and back and
 * refresh icons loaded from drawable resources and tinted white.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.dallatix.algawarning.R

@Suppress("ObjectPropertyName", "ktlint:standard:function-naming", "ktlint:standard:property-naming")
object ImageDrawingComposables {
    /**
     * Draws nothing, for any slot parameter that needs a composable but should show no content.
     */
    internal var emptyContent: @Composable () -> Unit = { }

    internal var backIcon: @Composable () -> Unit = {
        Icon(painter = painterResource(id = R.drawable.back_icon), contentDescription = "", tint = Color.White)
    }

    internal var refreshIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.refresh_icon),
            contentDescription = "",
            tint = Color.White
        )
    }
}
