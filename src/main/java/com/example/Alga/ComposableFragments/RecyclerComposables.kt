/*
 * Holds the post list's shared pieces: a blank top-gap row and a custom error snackbar.
 * errorSnackbarHost plugs errorSnackbar into a SnackbarHost. errorSnackbar positions a green
 * rounded bar near the bottom of the screen and fills it with errorSnackbarContent, which shows
 * the error icon and the map error text. That text and its typography come from
 * ActivityProvider.activity, so the activity must be set before any snackbar is shown.
 */
package com.example.Alga.ComposableFragments

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.SnackbarData
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dallatix.algawarning.R
import com.dallatix.algawarning.compose.ServicesProviders.ActivityProvider
import com.dallatix.algawarning.compose.ui.theme.MainGreen as mainGreen

/**
 * The suppression only silences a lint check on non-ASCII identifiers.
 */
@Suppress("NonAsciiCharacters")
object RecyclerComposables {
    /**
     * A blank full-width row, 40 dp high. It ignores its LazyItemScope and acts as a gap in a lazy
     * list.
     */
    internal val listTopGap: @Composable LazyItemScope.() -> Unit = @Composable { _: LazyItemScope ->
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
        )
    }


    /**
     * One lambda instance is reused by every snackbar. It lays out its row to fill the Surface
     * that errorSnackbar gives it.
     */
    internal val errorSnackbarContent: @Composable () -> Unit = composableLambdaInstance(-985535883, false) @Composable {
        // Equal 24 dp gaps before the icon, between the icon and the text, and after the text.
        Row(
            modifier = Modifier
                .fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {

            Spacer(modifier = Modifier.width(24.dp))

            // The icon is fixed at 10 dp wide and keeps its natural height through
            // wrapContentHeight. With an empty contentDescription, screen readers say nothing for
            // it.
            Icon(
                painter = painterResource(R.drawable.snackbar_error),
                contentDescription = "",
                modifier = Modifier
                    .width(10.dp)
                    .wrapContentHeight()
            )

            Spacer(modifier = Modifier.width(24.dp))

            // Requires ActivityProvider.activity to be set before this composes, or the !! throws
            // NullPointerException.
            Text(text = ActivityProvider.activity!!.resources.getString(R.string.map_errorMessage), style = ActivityProvider.activity!!.typography.h5, fontWeight = FontWeight.Normal)

            Spacer(modifier = Modifier.width(24.dp))
        }
    } as @Composable () -> Unit

    /**
     * The SnackbarData is never read, so every snackbar shows the fixed map error text from
     * errorSnackbarContent, whatever message was passed in.
     */
    internal val errorSnackbar: @Composable (SnackbarData) -> Unit = @Composable { it: SnackbarData ->

        val screenHeight = LocalConfiguration.current.screenHeightDp

        // The column fills the whole host area, so the spacer's height alone sets the bar's
        // vertical position.
        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // Pushes the bar down to 130 dp above the screen height. On an 800 dp screen the
            // spacer is 670 dp, so the 50 dp bar spans 670 to 720 dp if the column starts at the
            // top.
            Spacer(modifier = Modifier.height((screenHeight - 100 - 30).dp))

            // Surface draws its background after the given modifier chain, so the padding insets
            // the green bar 24 dp from each side instead of padding its content.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .padding(start = 24.dp, end = 24.dp),
                shape = RoundedCornerShape(8.dp),
                color = mainGreen,
                content = errorSnackbarContent
            )
        }
    }


    /**
     * Links the host state to errorSnackbar, so every snackbar shown through this state uses that
     * layout.
     */
    internal val errorSnackbarHost: @Composable (SnackbarHostState) -> Unit = @Composable { it: SnackbarHostState ->
        SnackbarHost(hostState = it, snackbar = errorSnackbar)
    }
}
