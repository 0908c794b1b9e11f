/*
 * Renders the state shown when the post list fails to load, on a white background. The composable
 * owns no state; the only input it takes is the screen height from the caller.
 */
package com.example.Alga.ComposableFragments

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.dallatix.algawarning.R

/**
 * The error page: the refresh icon and the error text, in a list of one screen-high row so that a
 * pull reaches the SwipeRefresh around it.
 */
@Composable
fun ListErrorContent(screenHeight: Int) {
    LazyColumn(modifier = Modifier.fillMaxSize().background(Color.White)) {
        item {
            // screenHeight is in dp. Making the single row exactly one screen high keeps the icon
            // and text in the vertical centre, while the list still has one item that can be
            // dragged.
            Column(
                modifier = Modifier.fillMaxWidth().height(screenHeight.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // With an empty contentDescription, accessibility services say nothing for this
                // icon.
                Image(painter = painterResource(R.drawable.refresh_icon), contentDescription = "")
                Spacer(modifier = Modifier.height(16.dp))
                // This is the same string resource that the error snackbar in RecyclerComposables
                // shows.
                Text(text = stringResource(R.string.map_errorMessage))
            }
        }
    }
}
