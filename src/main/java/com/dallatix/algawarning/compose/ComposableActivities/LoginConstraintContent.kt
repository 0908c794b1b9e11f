/*
 * Draws a login screen: a white headline and a green, white-bordered "Login" button stacked in a
 * column that is centered in a ConstraintLayout. The headline text comes from the given context's
 * resources. Its typography is read from ActivityProvider.activity, which must be set before this
 * composes or the non-null assertion throws. A click hands the same context to the state's sign-in
 * method. The composable keeps no state of its own; everything it reacts to lives in the passed
 * LoginState.
 */
package com.dallatix.algawarning.compose.ComposableActivities

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import com.dallatix.algawarning.R
import com.dallatix.algawarning.compose.ServicesProviders.ActivityProvider
import com.dallatix.algawarning.compose.ui.theme.MainGreen as mainGreen

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun LoginConstraintContent(
    context: Context,
    state: LoginState
) {
    ConstraintLayout {
        // One reference is created and given to the column, so it is the only child that the
        // layout constrains.
        val (column) = createRefs()
        Column(
            modifier = Modifier.constrainAs(column) { centerTo(parent) },
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = context.resources.getString(R.string.login_main_text),
                color = Color.White,
                style = ActivityProvider.activity!!.typography.h5
            )
            // Puts a fixed 26 dp gap between the headline and the button.
            Spacer(modifier = Modifier.height(26.dp))
            // A click tries the mail and password login; its errors come back through the state.
            Surface(
                onClick = { state.trySignInWithMailAndPassword(context) },
                modifier = Modifier
                    .height(53.dp)
                    .width(150.dp),
                shape = RoundedCornerShape(10.dp),
                color = mainGreen,
                border = BorderStroke(1.dp, Color.White)
            ) {
                // Centers the label inside the fixed 53 by 150 dp button area.
                Box(contentAlignment = Alignment.Center) {
                    Text(text = "Login", color = Color.White)
                }
            }
        }
    }
}
