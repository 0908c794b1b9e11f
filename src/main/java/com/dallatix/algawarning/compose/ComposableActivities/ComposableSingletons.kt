/*
 * A composable lambda is stored as a value inside a nested object, so callers can pass it wherever
 * slot content is expected without declaring a function. It fills all available space and centers
 * a single drawable image both horizontally and vertically.
 */
package com.dallatix.algawarning.compose.ComposableActivities

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.dallatix.algawarning.R

/**
 * Object holding the composable that shows the centered Google logo
 *
 */
internal object ComposableSingletons {

    object Login{
        internal val googleLogo = @Composable {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                // The image is fixed at 17dp tall, and FillHeight scales the drawable to that
                // height while keeping its aspect ratio, so the drawn width follows from the
                // source proportions.
                Image(
                    painter = painterResource(id = R.drawable.google),
                    contentDescription = "",
                    modifier = Modifier
                        .height(17.dp)
                        .wrapContentHeight(),
                    contentScale = ContentScale.FillHeight
                )
            }
        }
    }

}
