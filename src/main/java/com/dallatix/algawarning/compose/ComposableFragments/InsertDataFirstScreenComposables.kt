/*
 * Holds composable lambdas for a data-entry screen: a snackbar host with its custom snackbar, a
 * back icon and a location icon. Any message shown through a SnackbarHostState passed to
 * snackbarHost is drawn by noAddressSnackBar. That snackbar never reads the message text; it
 * always passes MySnackBar the same attention drawable and a string resource looked up through
 * ActivityProvider.activity. The back icon uses MainGreen through a lowercase alias, while the
 * location icon keeps Icon's default tint.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Icon
import androidx.compose.material.SnackbarData
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MyLocation
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.dallatix.algawarning.R
import com.dallatix.algawarning.compose.ServicesProviders.ActivityProvider
import com.dallatix.algawarning.compose.ui.theme.MainGreen as mainGreen

@Suppress("ObjectPropertyName", "ktlint:standard:function-naming", "ktlint:standard:property-naming")
object InsertDataFirstScreenComposables {
    /**
     * The snack bar for messaging that address can't be detected
     */
    internal var noAddressSnackBar: @Composable (SnackbarData) -> Unit = {
        MySnackBar(
            icon = painterResource(id = R.drawable.snackbar_attention),
            text = ActivityProvider.activity!!.getString(R.string.no_address_message)
        )
    }

    /**
     * Every message from this state is drawn by noAddressSnackBar, which reads ActivityProvider.activity
     * with !!, so the activity must be set before a message shows or it throws.
     */
    internal var snackbarHost: @Composable (SnackbarHostState) -> Unit = {
        SnackbarHost(hostState = it, snackbar = noAddressSnackBar)
    }

    /**
     * The back icon
     */
    internal var backIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.back_icon_1),
            contentDescription = "",
            modifier = Modifier
                .fillMaxHeight()
                .wrapContentWidth(),
            tint = mainGreen
        )
    }

    /**
     * The location icon, centred
     */
    internal var locationIcon: @Composable () -> Unit = {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // The icon is fixed at 16 dp, and the surrounding Box fills all available space and
            // centres it, so the icon stays small in the middle of whatever slot holds it.
            Icon(
                imageVector = Icons.Rounded.MyLocation,
                contentDescription = "",
                modifier = Modifier.size(16.dp)
            )
        }
    }
}
