/*
 * Shows a picture in an ImageView with a transparent Canvas laid over it, where each finger lift
 * adds a point that is drawn as a circle in the colour chosen from three swatches. Undo and clear
 * buttons edit the point list, and a counter shows how many points there are. Points and the
 * selected colour index live in a DrawingImageState, which rememberSaveable restores through
 * DrawingImageSaver. The parent drives saving and cancelling through triggerSave and isToCancel
 * and is told the result through startSaving and finishSaving.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import android.graphics.Bitmap
import android.graphics.Color as AndroidColor
import android.graphics.Point
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ImageView
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.toMutableStateList
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.dallatix.algawarning.R
import com.dallatix.algawarning.compose.ServicesProviders.ActivityProvider
import com.dallatix.algawarning.compose.ViewModels.ImagePost
import com.dallatix.algawarning.compose.ui.theme.MainGreen as mainGreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Stores only the point list and the selected colour index, as a two-element list in that order,
 * and restore reads them back by position with casts. Any other field of DrawingImageState is left
 * to its constructor default after a restore.
 */
val DrawingImageSaver = Saver<DrawingImageState,List<Any>>(
    save ={
        listOf(it.points.toMutableList(),it.actualSelectedColor.value)
    },
    restore ={
        DrawingImageState(
            points = (it[0] as MutableList<Point>).toMutableStateList(),
            actualSelectedColor = mutableStateOf(it[1] as Int)
        )
    }
)

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun DrawingImageModule(
    bitmap:Bitmap?,
    colors:List<String>,
    isToCancel:Boolean,
    triggerSave:Int,
    startSaving:(ImagePost)->Unit,
    finishSaving:()->Unit
    ){
    // Saved state: tapped points and the selected colour index come back after recreation.
    val state = RememeberImageDrawingState()
    val context = LocalContext.current
    val scrollState = rememberScrollState()

    // Keyed on Unit, so it runs once each time the module enters composition. The init coroutine
    // runs in its own IO scope and is not tied to this composition, which is why onDispose has
    // nothing to cancel.
    DisposableEffect(Unit){
        CoroutineScope(Dispatchers.IO).launch {
            state.init()
        }
        onDispose {  }
    }


    // Reruns whenever triggerSave changes, and also on first composition, so a value of 1 already
    // present on entry starts a save. Only the value 1 saves. startSaving gets the point count and
    // hex before savingImages runs, and finishSaving is passed as its completion callback.
    LaunchedEffect(key1 = triggerSave){
        if (triggerSave == 1){
            startSaving(ImagePost(cellCount = state.points.size, colorHex = colors[state.actualSelectedColor.value]))
            // An index of -1 means no colour is chosen, and savingImages then receives null
            // instead of a hex string.
            state.savingImages(
                bitmap!!,
                if (state.actualSelectedColor.value == -1) null else colors[state.actualSelectedColor.value],
                context){
                finishSaving()
            }
        }
    }


    LaunchedEffect(key1 = state.savingState.value){
        if (state.savingState.value != DrawingImageState.SAVING_IN_PROGRESS){
            if (state.savingState.value == DrawingImageState.SAVING_FINISHED){

            }
            else {

            }
        }
    }

    // Runs when isToCancel changes and acts only when it becomes true.
    LaunchedEffect(key1 = isToCancel){
        if (isToCancel){
            state.cancel()
        }
    }


    Column(
        modifier = Modifier
            .fillMaxSize()
    ){
        Spacer(modifier = Modifier.height(90.dp))
        val configuration = LocalConfiguration.current
        // The scrolling area is the screen height minus 190dp. On an 800dp-tall screen that gives
        // 610dp.
        Column(modifier = Modifier
            .height((configuration.screenHeightDp - 190).dp)
            .fillMaxWidth()
            .verticalScroll(scrollState)
        ) {
            Column(
                modifier = Modifier
                    .wrapContentHeight()
                    .fillMaxWidth()
            ){
                Spacer(modifier = Modifier.height(30.dp))
                // points is read during composition, so adding, undoing or clearing points updates
                // this count.
                Text(
                    context.resources.getString(R.string.count_number) + "     " + state.points.size,
                    modifier = Modifier.fillMaxWidth(),
                    color = mainGreen,
                    textAlign = TextAlign.Center,
                    style = ActivityProvider.activity!!.typography.h4
                )
                Spacer(modifier = Modifier.height(71.dp))
                Row(modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()) {
                    // The ImageView and the Canvas share this square box, which is the full width
                    // minus 23dp on each side. Touch coordinates are therefore pixels of the
                    // square, not of the bitmap that FIT_CENTER scales inside it.
                    Box(modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 23.dp, end = 23.dp)
                        .aspectRatio(1f)) {
                        // The factory keeps a reference to the ImageView in state.view. The bitmap
                        // effect at the end of this function dereferences it with !!.
                        AndroidView(factory = {it ->
                            ImageView(it).apply {
                                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
                                scaleType = ImageView.ScaleType.FIT_CENTER
                                adjustViewBounds = true
                                state.view = this
                            }
                        },modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(1f)
                            .background(mainGreen))
                        // Returning true consumes every pointer event. Only ACTION_UP records a
                        // point, at the pixel position inside the canvas.
                        Canvas(modifier = Modifier
                            .fillMaxSize()
                            .pointerInteropFilter {  ev->
                                // a point is added when the finger is lifted
                                if (ev.action == MotionEvent.ACTION_UP) {
                                    state.points.add(Point(ev.x.toInt(), ev.y.toInt()))
                                }
                                true
                            })
                        {
                            // The canvas pixel size is written into the state on every draw pass,
                            // so it follows layout changes.
                            state.width = size.width.toInt()
                            state.height = size.height.toInt()
                            // Every point uses the currently selected colour, so switching
                            // swatches recolours the existing marks as well. The radius is an
                            // integer division of the width: a 1050px canvas gives 30px circles.
                            state.points.forEach { point ->
                                drawCircle(
                                    radius = (state.width / 35).toFloat(),
                                    color = Color(AndroidColor.parseColor(colors[state.actualSelectedColor.value])),
                                    center = Offset(point.x.toFloat(), point.y.toFloat())
                                )
                            }
                        }
                    }
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                ){
                    // The bar height uses integer dp arithmetic that truncates. A 411dp-wide
                    // screen gives (411 - 46) / 100 = 3, times 20, so 60dp.
                    Surface(modifier = Modifier
                        .fillMaxWidth()
                        .height(((configuration.screenWidthDp - 23*2) / 100 * 20).dp)
                        .padding(start = 23.dp, end = 23.dp)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) {}, shape = RoundedCornerShape(bottomEnd = 12.dp, bottomStart = 12.dp)) {
                        Row(
                            modifier = Modifier.fillMaxSize(),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // one swatch per selectable colour, the selected one fully opaque
                            for (i in 0..2) {
                                // Tapping a swatch passes its index to changeColor. The colors
                                // list must have at least three entries, since indices 0 to 2 are
                                // read.
                                Surface(
                                    modifier = Modifier
                                        .size(23.dp)
                                        .clip(CircleShape)
                                        .alpha(if (state.actualSelectedColor.value == i) 1f else 0.4f)
                                        .clickable { state.changeColor(i) },
                                    color = Color(AndroidColor.parseColor(colors[i]))
                                ) {}
                                // Spacers go only between swatches, so three swatches get two 42dp
                                // gaps.
                                if (i < 2) {
                                    Spacer(modifier = Modifier.width(42.dp))
                                }
                            }
                        }
                    }
                    Spacer(modifier = Modifier.width(23.dp))
                }
                Spacer(modifier = Modifier.height(35.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(55.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    // Undo goes through the state's cancelLast.
                    IconButton(onClick = {
                        state.cancelLast()
                    }, modifier = Modifier
                        .fillMaxHeight()
                        .background(color = mainGreen,
                            shape = CircleShape)) {
                        Icon(imageVector = Icons.Default.Refresh, contentDescription = null,
                            tint = Color.White)
                    }
                    Spacer(modifier = Modifier.width(45.dp))
                    // Clearing edits the point list directly, which resets the counter and removes
                    // every drawn circle.
                    IconButton(onClick = {
                        state.points.clear()
                    }, modifier = Modifier
                        .fillMaxHeight()
                        .background(color = mainGreen,
                            shape = CircleShape)) {
                        Icon(imageVector = Icons.Default.Delete, contentDescription = null,
                            tint = Color.White)
                    }
                }
                Spacer(modifier = Modifier.height(34.dp))
            }
        }
    }

    // Reruns whenever the bitmap reference changes and shows either that bitmap or the
    // placeholder.
    LaunchedEffect(key1 = bitmap){
        if (bitmap != null){
            state.view!!.setImageBitmap(bitmap)
        }
        else{
            // The background init may not have made the placeholder yet.
            if (state.bitmapForPlaceHodler == null) state.init()
            // If init above was called here, the placeholder is read after that call returns.
            state.view!!.setImageBitmap(state.bitmapForPlaceHodler)
        }
    }

}

@Composable
fun RememeberImageDrawingState() = rememberSaveable(saver = DrawingImageSaver, init = { DrawingImageState() })

@Preview
@Composable
fun Preview(){
}
