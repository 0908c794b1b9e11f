/*
 * Draws a button label: the exitPopup_firstButton_text string as white, centered h4 text in a Row
 * filling its parent. Scale and alpha come from three caller-owned MutableState values; reading
 * them during composition makes any change recompose the label with the new size and opacity.
 */
package com.dallatix.algawarning.compose.Dialogs

import android.content.Context
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import com.dallatix.algawarning.R
import com.dallatix.algawarning.compose.ServicesProviders.ActivityProvider

class FirstButtonText(
    private val context: Context,
    private val scaleXState: MutableState<Float>,
    private val scaleYState: MutableState<Float>,
    private val alphaState: MutableState<Float>
) : @Composable () -> Unit {

    /**
     * Requires ActivityProvider.activity to be set before composing, since the !! below throws on
     * null.
     */
    @Composable
    override fun invoke() {
        Row(
            modifier = Modifier.fillMaxSize(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Scaling changes only drawing, not layout, so the text keeps its full-width slot
            // while it grows or shrinks; alpha then fades the scaled result.
            Text(
                text = context.resources.getString(R.string.exitPopup_firstButton_text),
                modifier = Modifier
                    .fillMaxWidth()
                    .scale(
                        scaleXState.value,
                        scaleYState.value
                    )
                    .alpha(alphaState.value),
                textAlign = TextAlign.Center,
                color = Color.White,
                style = ActivityProvider.activity!!.typography.h4
            )
        }
    }
}
