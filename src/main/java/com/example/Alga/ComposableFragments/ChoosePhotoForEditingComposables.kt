/*
 * Keeps one back-icon composable for the photo choosing screen, built with the Compose runtime's
 * composableLambdaInstance rather than a lambda literal.
 */
package com.example.Alga.ComposableFragments

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.dallatix.algawarning.R
import com.dallatix.algawarning.compose.ui.theme.MainGreen as mainGreen

@Suppress("NonAsciiCharacters")
object ChoosePhotoForEditingComposables {
    /**
     * Held once in this object, so every caller reuses the same back-icon lambda: 16 dp tall,
     * width from the drawable, tinted mainGreen.
     */
    internal val backIcon: @Composable () -> Unit = composableLambdaInstance(-985532348, false) @Composable {
            // The key and the false tracked flag go to composableLambdaInstance as given. Because
            // the block captures nothing, this single instance can be shared by every composition
            // that draws the icon.
            Icon(
                modifier = androidx.compose.ui.Modifier
                    .height(16.dp)
                    .wrapContentWidth(),
                painter = painterResource(id = R.drawable.back_icon_1),
                contentDescription = "",
                tint = mainGreen
            )
    } as @Composable () -> Unit
}
