/*
 * Draws a white, rounded, slightly elevated bar that shows a calendar icon followed by a
 * caller-supplied text value. A tap anywhere on the bar goes to the caller's onClick. The text
 * style comes from the typography of the activity held by ActivityProvider.
 */
package com.dallatix.algawarning.compose.shapes

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.dallatix.algawarning.R
import com.dallatix.algawarning.compose.ServicesProviders.ActivityProvider

@Composable
fun DataSelectShape(data:String, onClick:()->Unit){
    // 27dp is more than half of the 53dp height, so both short ends of the bar are fully rounded.
    val cornerRadius = 27.dp
    // A remembered interaction source with a null indication makes the whole surface clickable
    // without a ripple or press highlight.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(53.dp)
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, enabled = true, onClick = onClick),
        shape = RoundedCornerShape(size = cornerRadius),
        color = Color.White,
        elevation = 2.dp
    ){
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 23.dp),
            verticalAlignment = Alignment.CenterVertically
        ){
            // The fixed 16dp width, with height wrapped to the drawable, keeps the icon size
            // independent of the row. The tint forces it to black.
            Icon(
                painter = painterResource(id = R.drawable.calendar_icon),
                contentDescription = "",
                modifier = Modifier
                    .width(16.dp)
                    .wrapContentHeight(),
                tint = Color.Black
            )
            // This 23dp gap matches the 23dp start padding, so the icon sits evenly between the
            // edge and the text.
            Spacer(modifier = Modifier.width(23.dp))
            // ActivityProvider.activity must be set before this composes, or the !! throws.
            Text(data, color = Color.Black,  style = ActivityProvider.activity!!.typography.h5)
        }
    }
}
