/*
 * Composables for list rows. MyItem draws a clickable white card with a thumbnail, location, date,
 * description and a corner arrow. It downloads the thumbnail with Glide on an IO scope into a
 * bitmap state, which a Coil painter then draws. BottomItem is a footer whose height springs open
 * while loading or at the end of the list. LoadingItem is a bar whose height follows a pixel
 * value. Text styles come from ActivityProvider.activity, which must be set before a card composes
 * or the `!!` throws.
 */
package com.dallatix.algawarning.compose.shapes

import android.graphics.Bitmap
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import coil.compose.rememberAsyncImagePainter
import com.bumptech.glide.Glide
import com.dallatix.algawarning.R
import com.dallatix.algawarning.compose.ServicesProviders.ActivityProvider
import com.dallatix.algawarning.compose.ui.theme.MainGreen as mainGreen
import androidx.core.graphics.drawable.toBitmap
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.net.URL

/**
 * List row: a white card with a thumbnail loaded from url, the location, the date, the description
 * and a corner arrow. The whole card is the click target.
 */
@Composable
fun MyItem(url : String,location : String?,date : String,description : String, isFirst :Boolean = false, isLast :Boolean,onClick:()->Unit,isOnline: Boolean){
    // Holds the downloaded thumbnail; it stays null until a download finishes and is reset to null
    // on failure, so only the gray background behind the image shows.
    val bitmap = remember{ mutableStateOf<Bitmap?>(null)}
    // The scope is kept in state so each restart of the effect can cancel the scope of the
    // previous download before creating a fresh one.
    var job by remember { mutableStateOf(CoroutineScope(Dispatchers.IO)) }
    val context = LocalContext.current
    // Keyed on url and isOnline, so a new url or a change in connectivity restarts the download.
    LaunchedEffect(key1 = url,key2 = isOnline, block = {
        job.cancel()
        job = CoroutineScope(Dispatchers.IO)
        val handler = CoroutineExceptionHandler { _, _ ->
            bitmap.value = null
        }
        job.launch(handler) {
            // submit().get() blocks until Glide finishes, hence the IO dispatcher; override caps
            // the decode at 600x600, and any exception from the URL or the load reaches the
            // handler, which clears the bitmap.
            bitmap.value = async {
                Glide.with(context)
                    .asBitmap()
                    .override(600, 600)
                    .load(URL(url))
                    .submit().get()
            }.await()
        }
    })
    // The last row is 20dp taller, which gives it room to centre its 115dp card.
    ConstraintLayout(modifier = Modifier
        .fillMaxWidth()
        .height(if (isLast) 155.dp else 135.dp)){

        // The card is drawn as a separate, empty Surface; the image, text column and arrow are
        // siblings constrained to its edges so they sit on top of it.
        val (image, column, arrow,surface) = createRefs()
        val source = remember { MutableInteractionSource() }
        val screenWidthDp = LocalConfiguration.current.screenWidthDp
        Surface(modifier = Modifier
            .constrainAs(surface) {
                start.linkTo(parent.start,23.dp)
                end.linkTo(parent.end,23.dp)
                bottom.linkTo(parent.bottom)
                // Non-last cards hang from the bottom, leaving 135 - 115 = 20dp above; the last
                // card is linked to both edges, leaving (155 - 115) / 2 = 20dp above and below.
                if (isLast){
                    top.linkTo(parent.top)
                }
                height = Dimension.value(115.dp)
                width = Dimension.fillToConstraints
            }
            .clickable(interactionSource = source, indication = null) {
                onClick.invoke()
            }, shape = RoundedCornerShape(8.dp), elevation = 3.dp,color = Color.White) {

        }
        // Crop fills the 100dp square regardless of the bitmap's shape, and the rounded clip also
        // applies to the gray background.
        Image(
            modifier = Modifier
                .constrainAs(image) {
                    start.linkTo(surface.start, 8.dp)
                    bottom.linkTo(surface.bottom, 8.dp)
                    top.linkTo(surface.top, 8.dp)
                    width = Dimension.value(100.dp)
                    height = Dimension.value(100.dp)
                }
                .clip(RoundedCornerShape(7.dp))
                .background(Color.Gray),
            painter = rememberAsyncImagePainter(bitmap.value),
            contentDescription = "",
            contentScale = ContentScale.Crop
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .constrainAs(column) {
                    // Margins scale with screen width using integer division, so a 411dp screen
                    // gives 411 / 100 = 4, a 20dp start margin and a 40dp end margin.
                    start.linkTo(image.end, ((screenWidthDp / 100) * 5).dp)
                    end.linkTo(surface.end, ((screenWidthDp / 100) * 10).dp)
                    top.linkTo(surface.top)
                    bottom.linkTo(surface.bottom)
                    height = Dimension.wrapContent
                    width = Dimension.fillToConstraints
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A null location renders as empty text, keeping the date and description lines in
            // place.
            Text(
                text = location ?: "",
                modifier = Modifier.fillMaxWidth(),
                maxLines = 2,
                style = ActivityProvider.activity!!.typography.h2
            )
            Spacer(modifier = Modifier.height(3.dp))
            Text(
                text = date,
                modifier = Modifier.fillMaxWidth(),
                style = ActivityProvider.activity!!.typography.h6,
                maxLines = 1
            )
            Spacer(modifier = Modifier.height(3.dp))
            Text(
                text = description,
                modifier = Modifier.fillMaxWidth(),
                color = mainGreen,
                style = ActivityProvider.activity!!.typography.h3,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis, maxLines = 1
            )
        }
        // The drawable is fetched and converted to a bitmap on each recomposition, then shown as a
        // 12dp square in the card's bottom-end corner.
        Image(painter = rememberAsyncImagePainter(context.resources.getDrawable(R.drawable.arrow).toBitmap()), contentDescription = "", modifier = Modifier
            .constrainAs(arrow) {
                end.linkTo(surface.end,8.dp)
                bottom.linkTo(surface.bottom,8.dp)
                height = Dimension.value(12.dp)
                width = Dimension.value(12.dp)
            })

    }

}

@Composable
fun BottomItem(isLoading : Boolean,isLast : Boolean){
    // The footer springs to 76dp when loading or at the end of the list and collapses to 0
    // otherwise; the 0.2 damping ratio makes it overshoot and bounce before settling.
    val height = animateDpAsState(
        targetValue = if (isLoading || isLast) 76.dp else 0.dp,
        animationSpec = spring(
            dampingRatio = 0.2f,
            stiffness = 200f
        )
    ).value
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(height),contentAlignment = Alignment.Center) {
        if (isLoading){
            // The spinner takes half the box height, and matching height constraints first makes
            // its width 1.1 times that height.
            CircularProgressIndicator(
                modifier = Modifier
                    .fillMaxHeight(0.5f)
                    .aspectRatio(1.1f,true))
        }
    }
}

@Composable
fun LoadingItem(progress : Float,index:Int){
    val density = LocalDensity.current
    var height by remember { mutableStateOf(0.dp) }
    // progress is treated as pixels and converted to dp whenever it changes; for example, 300f at
    // density 2.0 gives 150dp.
    LaunchedEffect(key1 = progress){
        height = with(density){progress.toDp()}
    }
    // The bar shows half of the converted height, so the 150dp example gives a 75dp bar.
    Surface(
       modifier = Modifier
           .fillMaxWidth()
           .height(height.div(2))
    ) {

    }
}
