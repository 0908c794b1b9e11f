/*
 * Draws the two pin drawables into 100x100 bitmaps on an IO coroutine and caches them as map
 * marker descriptors. init starts that work only while unselectedMarkerBitmap is null, and passes
 * both descriptors to the finish callback when done. areInited makes the same null check. The
 * cache fills asynchronously, so areInited can still be false just after init returns, and a
 * second init before the work completes starts another render.
 */
package com.dallatix.algawarning.compose.ServicesProviders

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import com.dallatix.algawarning.R
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object BitmapDescriptorProvider{
    var selecetedMarkerBitmap : BitmapDescriptor ?=null
    var unselectedMarkerBitmap : BitmapDescriptor ?=null
    fun init(context: Context, finish : (selecetedMarkerBitmap:BitmapDescriptor, unselectedMarkerBitmap:BitmapDescriptor)->Unit){
        if (unselectedMarkerBitmap==null) {
            CoroutineScope(Dispatchers.IO).launch {
                val canvas = Canvas()
                with(context.getDrawable(R.drawable.pin_on)!!) {
                    val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
                    canvas.setBitmap(bitmap)
                    setBounds(0, 0, 100, 100)
                    draw(canvas)
                    selecetedMarkerBitmap = BitmapDescriptorFactory.fromBitmap(bitmap)
                }
                with(context.getDrawable(R.drawable.pin_off)!!) {
                    val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
                    canvas.setBitmap(bitmap)
                    setBounds(0, 0, 100, 100)
                    draw(canvas)
                    unselectedMarkerBitmap =
                        BitmapDescriptorFactory.fromBitmap(bitmap)
                }
                // finish runs on the IO dispatcher thread, not the main thread.
                finish(selecetedMarkerBitmap!!, unselectedMarkerBitmap!!)
            }
        }
    }
    fun areInited():Boolean {
        return unselectedMarkerBitmap != null
    }
}
