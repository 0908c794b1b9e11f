/*
 * Renders one clickable card for an ImagePost by fetching its picture from ImageApi plus mediaName
 * and laying out a date, a description, a colour dot with the cell count, a counting label and an
 * arrow over a rounded, elevated background. The LaunchedEffect writes the downloaded Bitmap into
 * remembered state, and the recomposition that follows passes it to a Coil painter. Clicking
 * anywhere reports the card's index, not the model, to onClick. Text styles are read from
 * ActivityProvider.activity, which must be set before this composes, or the !! throws.
 */
package com.dallatix.algawarning.compose.shapes

import com.example.Alga.Utils.ImageApi
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.core.graphics.drawable.toBitmap
import coil.compose.rememberAsyncImagePainter
import com.bumptech.glide.Glide
import com.dallatix.algawarning.R
import com.dallatix.algawarning.compose.ServicesProviders.ActivityProvider
import com.dallatix.algawarning.compose.ViewModels.ImagePost
import com.dallatix.algawarning.compose.ui.theme.MainGreen as mainGreen
import java.net.URL
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

@Composable
fun CardItem(model: ImagePost, online: Boolean, onClick: (Int) -> Unit, index: Int) {
    // Starts as null and stays null until a download succeeds, so the image slot shows only its
    // gray background until then.
    var bitmap = remember { mutableStateOf<Bitmap?>(null) }
    var context = LocalContext.current
    // The effect never reads online; it appears only as a key, so a change of online or model
    // cancels the running download and starts a new one.
    LaunchedEffect(online, model) {
        // Failures while downloading the image are ignored
        val exceptionHandler = CoroutineExceptionHandler { _, _ ->
        }
        // Glide's submit().get() blocks the calling thread, so the download runs on Dispatchers.IO
        // rather than the main thread. It is a child of this effect, so leaving the composition or
        // a new key cancels it.
        supervisorScope { launch(Dispatchers.IO + exceptionHandler) {
            bitmap.value = async {
                // The URL is built by plain string concatenation, so ImageApi must already end
                // with whatever separator mediaName needs. If get() throws, the assignment is
                // skipped and the previous bitmap stays.
                Glide.with(context)
                    .asBitmap()
                    .load(
                        URL(ImageApi + model.mediaName)
                    )
                    .submit()
                    .get()
            }.await()
        } }
    }
    // The card fills whatever space its parent gives it. The whole area is one click target.
    val modifier = Modifier
        .fillMaxHeight()
        .fillMaxWidth()
        .clickable {
            onClick(index)
        }
    ConstraintLayout(modifier = modifier) {
        var (surface, image, date, description, colorOfTouches, count, textForButton, arrow) = createRefs()

        // This Surface has no content and only draws the card's rounded, shadowed background
        // across the full parent bounds. It is declared first, so every later element draws on top
        // of it.
        Surface(
            modifier = Modifier
                .constrainAs(surface) {
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    bottom.linkTo(parent.bottom)
                    top.linkTo(parent.top)
                    height = Dimension.fillToConstraints
                    width = Dimension.fillToConstraints
                },
            shape = RoundedCornerShape(20.dp),
            contentColor = androidx.compose.ui.graphics.Color.White,
            elevation = 6.dp
        ) {

        }
        // The painter is keyed on the bitmap, so it switches from empty to the image when the
        // state changes.
        var paintedImage = rememberAsyncImagePainter(
            model = bitmap.value
        )
        // Width comes from the 20dp insets on both sides, and aspectRatio(1f) makes the height
        // equal that width. For example, a 360dp wide card gets a 320dp square image.
        val imageModifier = Modifier
            .constrainAs(image) {
                start.linkTo(parent.start, 20.dp)
                end.linkTo(parent.end, 20.dp)
                top.linkTo(parent.top, 20.dp)
                width = Dimension.fillToConstraints
            }
            .aspectRatio(1f)
            .clip(RoundedCornerShape(8.dp))
            .background(Color.Gray)
        Image(
            painter = paintedImage,
            contentDescription = "", contentScale = ContentScale.Crop,
            modifier = imageModifier
        )

        // Turns a yyyy-MM-dd date into dd/MM/yyyy
        val dateConverted = model?.date?.takeIf { it.length >= 10 }?.let {

            // Only the first 10 characters are read, so any trailing time part is ignored; a
            // string shorter than 10 characters shows no date.
            val day = it.substring(8, 10)
            // Characters 0-3 are read as the year, 5-6 as the month and 8-9 as the day. The
            // separators at positions 4 and 7 are not checked.
            val month = it.substring(5, 7)
            val year = it.substring(0, 4)
            "$day/$month/$year"
        } ?: ""

        // When no date can be shown, the label still appears, followed by a colon and nothing
        // else.
        Text(
            text = "${context.resources.getString(R.string.detailCard_date)}:  $dateConverted",
            modifier = Modifier.constrainAs(date) {
                start.linkTo(surface.start, 20.dp)
                top.linkTo(image.bottom, 17.dp)
            },
            color = mainGreen,
            style = ActivityProvider.activity!!.typography.h4
        )
        // A null description shows as empty text. Long text is cut to three lines with an
        // ellipsis, inside the 20dp side insets.
        Text(text = model.description ?: "",
            modifier = Modifier.constrainAs(description) {
                start.linkTo(surface.start, 20.dp)
                top.linkTo(date.bottom, 5.dp)
                end.linkTo(surface.end, 20.dp)
                width = Dimension.fillToConstraints
                height = Dimension.wrapContent
            },
            overflow = TextOverflow.Ellipsis,
            maxLines = 3,
            style = ActivityProvider.activity!!.typography.h5
        )

        // A null colorHex falls back to white. A string that android.graphics.Color.parseColor
        // cannot read throws IllegalArgumentException during composition.
        val colorTouches = model.colorHex?.let {
            androidx.compose.ui.graphics.Color(
                android.graphics.Color.parseColor(it)
            )
        } ?: androidx.compose.ui.graphics.Color.White
        // This 17dp dot sits 20dp in from the card's bottom-left corner. The count and the button
        // text are centred vertically on it, so it anchors the bottom row.
        Surface(modifier = Modifier.constrainAs(colorOfTouches) {
            start.linkTo(surface.start, 20.dp)
            bottom.linkTo(surface.bottom, 20.dp)
            height = Dimension.value(17.dp)
            width = Dimension.value(17.dp)


        }, shape = CircleShape,
            color = colorTouches,
            contentColor = colorTouches,
            elevation = 0.dp) {

        }
        val buttonText = context.resources.getString(R.string.detailCard_counting_button)
        Text(
            text = buttonText,
            modifier = Modifier.constrainAs(textForButton) {
                // Ending the text 50dp from the card edge leaves room for the 15dp arrow placed
                // 20dp from the edge, with 15dp between them.
                top.linkTo(colorOfTouches.top)
                bottom.linkTo(colorOfTouches.bottom)
                end.linkTo(surface.end, 50.dp)
            },
            color = mainGreen,
            style = ActivityProvider.activity!!.typography.h4
        )
        // The count is placed 10dp to the right of the dot and shows the number as plain text.
        Text(text = model.cellCount.toString(),
            modifier = Modifier.constrainAs(count) {
                start.linkTo(colorOfTouches.end, 10.dp)
                top.linkTo(colorOfTouches.top)
                bottom.linkTo(colorOfTouches.bottom)
                height = Dimension.wrapContent
                width = Dimension.wrapContent
            },
            color = mainGreen,
            style = ActivityProvider.activity!!.typography.h3)
        // The drawable is fetched and converted to a bitmap on every recomposition. The Icon's
        // tint then recolours it mainGreen.
        val drawable = context.resources.getDrawable(R.drawable.arrow)
        var arrowPainter = rememberAsyncImagePainter(model = drawable.toBitmap())
        Icon(
            painter = arrowPainter,
            contentDescription = "",
            Modifier.constrainAs(arrow) {
                end.linkTo(parent.end, 20.dp)
                bottom.linkTo(textForButton.bottom)
                top.linkTo(textForButton.top)
                height = Dimension.value(15.dp)
                width = Dimension.value(15.dp)
            }, tint = mainGreen
        )
    }

}
