/*
 * Holds the state of a screen where points are drawn over an image: the point list, saving
 * progress, selected color index and an alpha value for color choices. init builds a 2000×2000
 * light-gray placeholder bitmap. savingImages draws the points as circles over a copy of the given
 * bitmap on the IO dispatcher and writes it as a JPEG to FilesProvider.fileToSend. The scope field
 * is shared by the save job and the alpha animation in selected, so while either one runs, a call
 * to start the other does nothing.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.platform.AndroidUiDispatcher

import com.dallatix.algawarning.compose.ServicesProviders.FilesProvider

import java.io.FileOutputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DrawingImageState(val points: SnapshotStateList<Point> = mutableStateListOf(),
                        var savingState:MutableState<Int> = mutableStateOf(SAVING_NOT_YET_STARTED),
                        var actualSelectedColor:MutableState<Int> = mutableStateOf(0),
                        var alphaForColors:MutableState<Float> = mutableStateOf(1f)) {

    var view: ImageView? = null
    var bitmapForPlaceHodler: Bitmap? = null
    // Non-null while a background job is running; blocks starting another one.
    var scope: CoroutineScope? = null
    /**
     * Size of the layer the points are drawn on; both must be above zero before a save, since
     * Bitmap.createBitmap throws on a zero size.
     */
    var width = 0
    var height = 0
    suspend fun init(){
        bitmapForPlaceHodler = Bitmap.createBitmap(2000, 2000, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmapForPlaceHodler!!)
        val paint = Paint()
            paint.setColor(Color.parseColor("#E4E4E4"))
        canvas.drawRect(0f, 0f, 2000f, 2000f, paint)
    }
    fun savingImages(bitmap: Bitmap,color:String?,context: Context,finish: () ->Unit) {
        if(color != null) {
            if (scope == null) {
                scope = CoroutineScope(Dispatchers.IO)
                scope!!.launch {
                        savingState.value = SAVING_IN_PROGRESS
                        val overlay =
                            Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(overlay)
                        canvas.drawBitmap(bitmap, Matrix(), Paint())
                        // The points layer is stretched to the photo's size at setBounds below, so
                        // points are taken in width×height coordinates: with width 1000 and a
                        // 3000-pixel-wide photo, a point at x=500 lands at x=1500.
                        val pointsBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)


                        val pointsCanvas = Canvas(pointsBitmap)
                        val paint = Paint()
                        paint.setColor(Color.parseColor(color))
                        points.forEach {
                            pointsCanvas.drawCircle(
                                it.x.toFloat(), it.y.toFloat(),
                                (width / 35).toFloat(), paint
                            )
                        }
                        val pointsDrawable = BitmapDrawable(context.resources, pointsBitmap)
                        pointsDrawable.setBounds(0, 0, overlay.width, overlay.height)
                        pointsDrawable.draw(canvas)
                        val out = FileOutputStream(
                            FilesProvider.fileToSend
                        )

                        overlay.compress(Bitmap.CompressFormat.JPEG, 100, out)

                        out.close()
                        savingState.value = SAVING_FINISHED
                        System.out.println("finish 1 ")
                        // finish runs on an IO thread, before scope is cleared, so a selected call
                        // made from finish is ignored.
                        finish()
                        scope =null
                }
            }
        }else{
            // With no color, nothing is drawn or written and savingState stays in progress rather
            // than reaching finished.
            savingState.value = SAVING_IN_PROGRESS
            finish()
        }


    }
    fun cancel(){
        points.clear()
        // Resets points and color index only; alpha and savingState keep their values.
        actualSelectedColor.value = 0
    }
    fun selected(color:Int){
        if(scope == null) {
            // animate needs a frame clock, which the UI dispatcher has.
            scope = CoroutineScope(AndroidUiDispatcher.Main)
            scope!!.launch {

                // Moves the alpha from its current value to 1 for white or 0.5 for any other color
                // over 300 ms.
                animate(
                    initialValue = alphaForColors.value,
                    targetValue = if (color == Color.WHITE) 1f else 0.5f,
                    animationSpec = tween(
                        durationMillis = 300,
                        easing = FastOutSlowInEasing
                    )
                ) { value, _ ->
                    alphaForColors.value = value
                }
                scope = null
            }
        }

    }


    fun cancelLast() {
        // Does nothing on an empty list.
        points.removeLastOrNull()
    }
    fun changeColor(colorIndex: Int) {
        // The color can only change while no points exist, so all circles in a save share one
        // color.
        if(points.size ==0){
            actualSelectedColor.value = colorIndex
        }
    }

    companion object {
        val SAVING_NOT_YET_STARTED = 0
        val SAVING_IN_PROGRESS = 1
        val SAVING_FINISHED = 2
    }
}
