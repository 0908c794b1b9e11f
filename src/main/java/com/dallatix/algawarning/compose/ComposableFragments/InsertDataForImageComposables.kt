package com.dallatix.algawarning.compose.ComposableFragments

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Icon
import androidx.compose.material.SnackbarData
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.dallatix.algawarning.R
import com.dallatix.algawarning.compose.ServicesProviders.ActivityProvider
import com.dallatix.algawarning.compose.ui.theme.MainGreen as mainGreen

/**
 * Each field here is a var, so a reassignment changes every later use of it.
 */
@Suppress("ObjectPropertyName", "ktlint:standard:function-naming", "ktlint:standard:property-naming")
object InsertDataForImageComposables {
    /**
     * The snack bar for messaging about error sending
     */
    internal var noSendSnackBar: @Composable (SnackbarData) -> Unit = {
        MySnackBar(
            icon = painterResource(id = R.drawable.snackbar_attention),
            text = ActivityProvider.activity!!.getString(R.string.no_send_message)
        )
    }

    /**
     * Every message from this state is drawn by noSendSnackBar, which reads ActivityProvider.activity
     * with !!, so it must be non-null when a message shows.
     */
    internal var snackbarHost: @Composable (SnackbarHostState) -> Unit = {
        SnackbarHost(hostState = it, snackbar = noSendSnackBar)
    }

    /**
     * Fills the height it is given but takes only its own width.
     */
    internal var backIcon: @Composable () -> Unit = {
        // The back icon
        Icon(
            painter = painterResource(id = R.drawable.back_icon_1),
            contentDescription = "",
            modifier = Modifier
                .fillMaxHeight()
                .wrapContentWidth(),
            tint = mainGreen
        )
    }
}
