package com.dallatix.algawarning.compose.ComposableFragments

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Suppress("ObjectPropertyName", "ktlint:standard:function-naming", "ktlint:standard:property-naming")
object `ComposableSingletons$TakePhotoKt` {
    /**
     * Row-scoped content that adds nothing to the row.
     */
    internal var lambda_1: @Composable RowScope.() -> Unit = { }
}
