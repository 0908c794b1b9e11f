/*
 * Holds an empty row-scoped composable for row slots that need no content.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * emptyRowContent is a var, so reassigning it changes every later use.
 */
@Suppress("ObjectPropertyName", "ktlint:standard:function-naming", "ktlint:standard:property-naming")
object TakePhotoComposables {
    /**
     * Row-scoped content that adds nothing to the row.
     */
    internal var emptyRowContent: @Composable RowScope.() -> Unit = { }
}
