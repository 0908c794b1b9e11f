/*
 * Lays out a full-screen column. A horizontal pager of three image pages fills the width and 35
 * percent of the height, with a padded column below it.
 */
package com.dallatix.algawarning.compose.ViewModels

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import coil.compose.rememberAsyncImagePainter
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager

/**
 * The pager is Accompanist's experimental API, so callers must opt in too.
 */
@ExperimentalPagerApi
@Composable
fun PostDetail(controller: NavHostController){
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The height fraction is taken from the parent column, so a 2000-pixel screen gives the
        // pager 700 pixels.
        HorizontalPager(
            count = 3,
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.35f),
        ) { page ->
           Image(
               painter = rememberAsyncImagePainter(model = ""),
               contentDescription = "",
               modifier = Modifier.fillMaxSize()
           )
        }

        // Gets the height left after the pager, inset 20 dp on every side.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
        }
    }
}
