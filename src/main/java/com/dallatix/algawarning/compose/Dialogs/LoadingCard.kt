/*
 * A white card with 20 dp rounded corners holding a centred column: a MainGreen spinner, a 20 dp
 * gap and the sending text in black.
 */
package com.dallatix.algawarning.compose.Dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.dallatix.algawarning.R
import com.dallatix.algawarning.compose.ui.theme.MainGreen

/**
 * The card LoadingDialog shows while data is being sent: a spinner over the sending text.
 */
@Composable
fun LoadingCard() {
    // The text comes from this context's resources, so it follows that context's configuration.
    val context = LocalContext.current
    Card(shape = RoundedCornerShape(20.dp), backgroundColor = Color.White) {
        // The 30 dp padding is inside the card, so the card is the content's size plus 30 dp on
        // each side.
        Column(
            modifier = Modifier.padding(30.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // With no progress value given, the indicator spins indefinitely.
            CircularProgressIndicator(color = MainGreen)
            Spacer(modifier = Modifier.height(20.dp))
            Text(text = context.resources.getString(R.string.sending_popup_text), color = Color.Black)
        }
    }
}
