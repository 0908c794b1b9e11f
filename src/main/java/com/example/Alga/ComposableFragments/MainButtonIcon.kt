/*
 * Draws the main button's white icon from an integer State and switches between a plus drawable
 * and a delete drawable. MainPage passes buttonImageState, which is 1 when mapButtonPadding is 40
 * or less and 0 above 40.
 */
package com.example.Alga.ComposableFragments

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.dallatix.algawarning.R

/**
 * The class keeps the State itself rather than its Int, so the drawable is chosen at composition
 * time and not when the instance is built.
 */
internal class MainButtonIcon(private val icon: State<Int>) {
    /**
     * Reading icon.value during composition makes the icon recompose when the State changes. Only
     * the value 1 selects plus_icon; any other value selects delete_icon.
     */
    @Composable
    operator fun invoke() {
        Icon(
            painter = painterResource(id = if (icon.value == 1) R.drawable.plus_icon else R.drawable.delete_icon),
            contentDescription = "",
            tint = Color.White
        )
    }
}
