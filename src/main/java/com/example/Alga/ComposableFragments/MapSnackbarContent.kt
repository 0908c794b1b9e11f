/*
 * Lays out one snackbar as a horizontal row: a narrow status icon picked from a state code, then
 * the snackbar message, with 24dp gaps before, between and after them.
 */
package com.example.Alga.ComposableFragments

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Icon
import androidx.compose.material.SnackbarData
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.dallatix.algawarning.R
import com.dallatix.algawarning.compose.ServicesProviders.ActivityProvider

@Composable
fun MapSnackbarContent(isToRefresh: Int, data: SnackbarData) {
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A completed load shows the done icon and a crashed load the error icon; every other
        // value of isToRefresh shows the attention icon.
        val painter = painterResource(
            when (isToRefresh) {
                MapFragmentState.LOADING_COMPLETED -> R.drawable.snackbar_done
                MapFragmentState.LOADING_CRASHED -> R.drawable.snackbar_error
                else -> R.drawable.snackbar_attention
            }
        )

        Spacer(Modifier.width(24.dp))
        // The icon has an empty description, so only the message text conveys the status.
        Icon(
            painter = painter,
            contentDescription = "",
            Modifier.width(10.dp).wrapContentHeight()
        )

        Spacer(Modifier.width(24.dp))
        // ActivityProvider.activity must be set before this composes, because the !! throws when
        // it is null.
        Text(
            text = data.message,
            style = ActivityProvider.activity!!.typography.h5,
            fontWeight = FontWeight.Normal
        )

        Spacer(Modifier.width(24.dp))
    }
}
