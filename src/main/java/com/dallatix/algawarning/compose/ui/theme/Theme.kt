/*
 * Wraps composable content in MaterialTheme with the shared Shapes and a MainGreen-based palette;
 * Typography is not passed, so the default type scale applies.
 */
package com.dallatix.algawarning.compose.ui.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable

private val DarkColorPalette = darkColors(
    primary = MainGreen,
    primaryVariant = MainGreen,
    secondary = MainGreen
)

/**
 * Only three color slots are overridden here; background, surface, error and on-colors keep the
 * lightColors defaults.
 */
private val LightColorPalette = lightColors(
    primary = MainGreen,
    primaryVariant = MainGreen,
    secondary = MainGreen
)

/**
 * Call this at a screen's root so descendants read these colors and shapes through MaterialTheme.
 */
@Composable
fun FinalStateTestTheme(
    darkTheme: Boolean = false,
    content: @Composable() () -> Unit
) {
    val colors = if (darkTheme) {
        LightColorPalette
    } else {
        LightColorPalette
    }

    MaterialTheme(
        colors = colors,
        shapes = Shapes,
        content = content
    )
}
