/*
 * Holds composable lambdas to pass as slot content: a placeholder that draws nothing, and delete
 * and confirm icons both tinted with the theme's MainGreen colour, imported under a lowercase
 * alias.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.dallatix.algawarning.R
import com.dallatix.algawarning.compose.ui.theme.MainGreen as mainGreen

@Suppress("ObjectPropertyName", "ktlint:standard:function-naming", "ktlint:standard:property-naming")
object ImageEditingModuleComposables {
    /**
     * Draws nothing, for slots that take a composable but should stay empty.
     */
    internal var emptyContent: @Composable () -> Unit = { }

    internal var deleteIcon: @Composable () -> Unit = {
        Icon(painter = painterResource(id = R.drawable.delete_icon), contentDescription = "", tint = mainGreen)
    }

    internal var confirmIcon: @Composable () -> Unit = {
        Icon(painter = painterResource(id = R.drawable.confirm_icon), contentDescription = "", tint = mainGreen)
    }
}
