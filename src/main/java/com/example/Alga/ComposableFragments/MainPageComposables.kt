/*
 * Keeps the white icons for the geolocation, new-project and logout buttons as ready-made
 * composable lambdas. A caller can pass one directly as button content instead of building a new
 * lambda on each composition.
 */
package com.example.Alga.ComposableFragments

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.dallatix.algawarning.R

/**
 * The suppression only silences a lint check on non-ASCII identifiers and does not change
 * behaviour.
 */
@Suppress("NonAsciiCharacters")
object MainPageComposables {
    /**
     * Each val is created once and shared across recompositions; all three icons are tinted white,
     * so they need a non-white background to show.
     */
    internal val geolocationIcon: @Composable () -> Unit = composableLambdaInstance(-985536365, false) @Composable {
            // With an empty contentDescription, accessibility services announce nothing for this
            // icon, so any label has to come from the surrounding button.
            Icon(
                painter = painterResource(id = R.drawable.geolocation_icon_white),
                contentDescription = "",
                tint = Color.White
            )
    } as @Composable () -> Unit
    /**
     * The new-project icon, reused as one shared instance.
     */
    internal val newProjectIcon: @Composable () -> Unit = composableLambdaInstance(-985534980, false) @Composable {
            // painterResource resolves the drawable during composition, so these lambdas can only
            // be invoked from composable code.
            Icon(
                painter = painterResource(R.drawable.new_project_icon),
                contentDescription = "",
                tint = Color.White
            )
    } as @Composable () -> Unit
    /**
     * The logout icon, same white tint as the others.
     */
    internal val logoutIcon: @Composable () -> Unit = composableLambdaInstance(-985534757, false) @Composable {
        Icon(
            painter = painterResource(R.drawable.logout_icon),
            contentDescription = "",
            tint = Color.White
        )
    } as @Composable () -> Unit
}
