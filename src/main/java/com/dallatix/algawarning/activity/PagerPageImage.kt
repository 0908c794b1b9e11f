/*
 * Supplies a page renderer for an accompanist pager that fills each page with one image.
 */
package com.dallatix.algawarning.activity

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import coil.compose.rememberAsyncImagePainter
import com.google.accompanist.pager.PagerScope

/**
 * Coil's rememberAsyncImagePainter loads its model asynchronously and keeps the painter across
 * recompositions.
 */
internal val pagerPageImage: @Composable PagerScope.(Int) -> Unit =
    { page ->
        Image(
            painter = rememberAsyncImagePainter(model = ""),
            contentDescription = "",

            modifier = Modifier.fillMaxSize()
        )
    }
