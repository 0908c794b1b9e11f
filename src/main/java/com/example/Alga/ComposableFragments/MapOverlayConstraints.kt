package com.example.Alga.ComposableFragments

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

/**
 * The map's dark overlay: it covers the whole parent.
 */
internal fun mapOverlayConstraints(): ConstrainScope.() -> Unit = {
    linkTo(parent.start, parent.top, parent.end, parent.bottom)
    width = Dimension.fillToConstraints
    height = Dimension.fillToConstraints
}

/**
 * The overlay's message: centred in the parent, as wide as it.
 */
internal fun mapMessageConstraints(): ConstrainScope.() -> Unit = {
    centerTo(parent)
    width = Dimension.fillToConstraints
}
