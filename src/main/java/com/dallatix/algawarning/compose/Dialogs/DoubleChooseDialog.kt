/*
 * Draws a full-screen confirmation popup with two buttons, shown or hidden according to an integer
 * state. Four remembered values (x scale, y scale, content alpha and backdrop alpha) are animated
 * by a LaunchedEffect keyed on state. Every child of the ConstraintLayout reads these values, so
 * each animation frame recomposes the whole popup. The white box is centred in the layout, and the
 * pin, buttons and texts are all linked to its edges. Any text passed in empty falls back to a
 * string resource.
 */
package com.dallatix.algawarning.compose.Dialogs

import androidx.compose.animation.core.animate
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import com.dallatix.algawarning.R
import com.dallatix.algawarning.compose.ServicesProviders.ActivityProvider
import com.dallatix.algawarning.compose.ui.theme.MainGreen as mainGreen
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun DoubleChooseDialog(
    leftText: String,
    rightText: String,
    mainText: String,
    clickLeft: () -> Unit,
    clickRight: () -> Unit,
    state: Int
) {
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    val context = LocalContext.current
    // Both scales start at 0.5 and both alphas at 0, so the first composition shows the popup
    // half-size and invisible. Because remember keeps the current values across recompositions, a
    // later state change animates from wherever the values stand.
    val scalex = remember{ mutableStateOf(0.5f) }
    val scaley = remember{ mutableStateOf(0.5f) }
    val alpha = remember{ mutableStateOf(0f) }
    val alphaForBackground = remember{ mutableStateOf(0f) }
    // State 1 animates the dialog in, any other state animates it out
    LaunchedEffect(state) {
        // A new state value cancels the previous effect, and its four child coroutines with it,
        // before this block runs again. For example, switching to 0 when alpha has reached 0.6
        // animates it from 0.6 down to 0. The four animations run in parallel with the default
        // spec.
        if(state == 1){
            launch{ animate(scalex.value, 1f) { value, _ -> scalex.value = value } }
            launch{ animate(scaley.value, 1f) { value, _ -> scaley.value = value } }
            launch{ animate(alpha.value, 1f) { value, _ -> alpha.value = value } }
            launch{ animate(alphaForBackground.value, 1f) { value, _ -> alphaForBackground.value = value } }
        }else{
            launch{ animate(scalex.value, 0.5f) { value, _ -> scalex.value = value } }
            launch{ animate(scaley.value, 0.5f) { value, _ -> scaley.value = value } }
            launch{ animate(alpha.value, 0f) { value, _ -> alpha.value = value } }
            launch{ animate(alphaForBackground.value, 0f) { value, _ -> alphaForBackground.value = value } }
        }
    }
    ConstraintLayout(
        Modifier
            .fillMaxSize()) {
        val (background, surface, leftSurface, rightSurface, titleText, contextText, pin) = createRefs()
        // This backdrop has no constraints, so it fills the layout. It fades with
        // alphaForBackground but, unlike the popup parts, is never scaled.
        Image(
            painter = painterResource(R.drawable.sfondo_popup),
            contentDescription = "",
            modifier = Modifier
                .fillMaxSize()
                .alpha(alphaForBackground.value),
            contentScale = ContentScale.Crop
        )
        // The box has no explicit size, so it takes the size of its popup_box image, and the other
        // elements position themselves against its edges.
        Surface(
            modifier = Modifier
                .constrainAs(surface) {
                    centerTo(parent)
                }
                .scale(scalex.value, scaley.value)
                .alpha(alpha.value),
            shape = RoundedCornerShape(20.dp),
            color = Color.White
        ) {
            Image(
                painter = painterResource(R.drawable.popup_box),
                contentDescription = "",
                contentScale = ContentScale.FillBounds
            )
        }
        Image(
            painter = painterResource(R.drawable.pin_off),
            contentDescription = "",
            modifier = Modifier
                .constrainAs(pin) {
                    // The pin's bottom sits on the box's top edge, so it appears to hang from
                    // above the box.
                    bottom.linkTo(surface.top)
                    centerHorizontallyTo(surface)
                }
                .scale(scalex.value, scaley.value)
        )
        // clickRight pairs with rightText and clickLeft with leftText; an empty text shows
        // exitPopup_yes and exitPopup_no.
        Surface(
            onClick = clickRight,
            modifier = Modifier
                .constrainAs(rightSurface) {
                    // The right button sits 20dp in from the box's bottom-right corner. The left
                    // button copies its top edge, so the two always stay on one row.
                    bottom.linkTo(surface.bottom, margin = 20.dp)
                    end.linkTo(surface.end, margin = 20.dp)
                }
                .scale(scalex.value, scaley.value)
                .alpha(alpha.value),
            shape = RoundedCornerShape(50.dp),
            color = mainGreen
        ) {
            // Scale and alpha are applied again inside the already transformed Surface, so the
            // effects multiply. At scale 0.5 the label is drawn at 0.25 of its size, and at alpha
            // 0.5 it is drawn at 0.25 opacity.
            Text(
                text = rightText.ifEmpty { context.resources.getString(R.string.exitPopup_yes) },
                modifier = Modifier
                    .padding(10.dp)
                    .scale(scalex.value, scaley.value)
                    .alpha(alpha.value),
                color = Color.White
            )
        }
        Surface(
            onClick = clickLeft,
            modifier = Modifier
                .constrainAs(leftSurface) {
                    top.linkTo(rightSurface.top)
                    start.linkTo(surface.start, margin = 20.dp)
                }
                .scale(scalex.value, scaley.value)
                .alpha(alpha.value),
            shape = RoundedCornerShape(50.dp),
            color = mainGreen
        ) {
            // The same compounding applies here: the label shrinks and fades faster than its
            // button.
            Text(
                text = leftText.ifEmpty { context.resources.getString(R.string.exitPopup_no) },
                modifier = Modifier
                    .padding(10.dp)
                    .scale(scalex.value, scaley.value)
                    .alpha(alpha.value),
                color = Color.White
            )
        }
        Text(
            text = mainText.ifEmpty { context.resources.getString(R.string.exitPopup_title) },
            modifier = Modifier
                .constrainAs(titleText) {
                    // The title sits 40dp below the box's top. Its style is read through
                    // ActivityProvider.activity with !!, so composing while that is null throws.
                    top.linkTo(surface.top, margin = 40.dp)
                    centerHorizontallyTo(surface)
                }
                .scale(scalex.value, scaley.value)
                .alpha(alpha.value),
            color = mainGreen,
            style = ActivityProvider.activity!!.typography.h4
        )
        // The body text always comes from exitPopup_text, has no parameter, and is centred below
        // the title. It is capped at three lines.
        Text(
            text = context.resources.getString(R.string.exitPopup_text),
            modifier = Modifier
                .constrainAs(contextText) {
                    top.linkTo(titleText.bottom, margin = 10.dp)
                    centerHorizontallyTo(surface)
                }
                .scale(scalex.value, scaley.value)
                .alpha(alpha.value),
            textAlign = TextAlign.Center,
            maxLines = 3,
            style = ActivityProvider.activity!!.typography.h5
        )
    }
}

@Preview
@Composable
fun DoubleChooseDialogPreview(){
    // Empty strings make all three labels use their resource defaults. State 0 targets the hidden
    // values, and both callbacks do nothing.
    DoubleChooseDialog(
        "",
        "",
        "",
        {},
        {},
        0
    )
}
