/*
 * Stand-in for com.steelkiwi.cropiwa.CropIwaView (the CropIwa library is not served by any
 * registry), written from the app's callers (ImageCutting, CuttingImageState) with only the
 * members they use.
 *
 * A View that shows the image at a Uri under a fixed crop frame: the largest frame of the
 * overlay's aspect ratio that fits in 80% of the view, grown to the overlay's minimum size (but
 * never past the view). The image starts at its initial position; one finger moves it, two fingers
 * zoom it, within the image config's scales, and it always keeps covering the frame.
 * crop() writes the framed part of the image, at the image's own resolution, to the save config's
 * Uri on a background thread, then calls the save-complete listener on the main thread.
 */
package com.steelkiwi.cropiwa

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import com.steelkiwi.cropiwa.config.CropIwaImageViewConfig
import com.steelkiwi.cropiwa.config.CropIwaOverlayConfig
import com.steelkiwi.cropiwa.config.CropIwaSaveConfig
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class CropIwaView(context: Context) : View(context) {

    fun interface CropSaveCompleteListener {
        fun onCroppedRegionSaved(bitmapUri: Uri)
    }

    private val imageConfig = CropIwaImageViewConfig { placeImage() }
    private val overlayConfig = CropIwaOverlayConfig { placeFrame() }
    private var bitmap: Bitmap? = null
    private var listener: CropSaveCompleteListener? = null

    private val frame = RectF()
    private val imageMatrix = Matrix()
    // offset of the image centre from the frame centre, in view pixels
    private var offsetX = 0f
    private var offsetY = 0f
    private var lastX = 0f
    private var lastY = 0f

    private val imagePaint = Paint(Paint.FILTER_BITMAP_FLAG)
    /**
     * Shade and frame colours are fixed here, while in CropIwa they come from the overlay config's
     * overlay and border colours.
     */
    private val shadePaint = Paint().apply { color = Color.argb(140, 0, 0, 0) }
    private val framePaint = Paint().apply { color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = 2f }
    private val cornerPaint = Paint().apply { style = Paint.Style.STROKE }

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            if (imageConfig.scaleEnabled) {
                imageConfig.zoom *= detector.scaleFactor
                placeImage()
            }
            return true
        }
    })

    fun configureImage(): CropIwaImageViewConfig = imageConfig

    fun configureOverlay(): CropIwaOverlayConfig = overlayConfig

    fun setImageUri(uri: Uri) {
        // Decodes on the calling thread, and a Uri that cannot be opened throws here, while
        // CropIwa loads the image in the background.
        bitmap = open(uri).use { BitmapFactory.decodeStream(it) }
        offsetX = 0f
        offsetY = 0f
        placeImage()
    }

    fun setCropSaveCompleteListener(listener: CropSaveCompleteListener) {
        this.listener = listener
    }

    fun crop(saveConfig: CropIwaSaveConfig) {
        val source = bitmap ?: throw IllegalStateException("no image to crop")
        val inverse = Matrix()
        imageMatrix.invert(inverse)
        val inImage = RectF(frame)
        inverse.mapRect(inImage)
        val region = Rect(
            inImage.left.roundToInt(), inImage.top.roundToInt(),
            inImage.right.roundToInt(), inImage.bottom.roundToInt()
        )
        region.intersect(0, 0, source.width, source.height)
        // A failure while cutting or writing ends this thread with an exception and the save
        // listener is never called, while CropIwa reports such failures to its error listener.
        Thread {
            val cut = Bitmap.createBitmap(source, region.left, region.top, region.width(), region.height())
            create(saveConfig.dstUri).use { cut.compress(saveConfig.compressFormat, saveConfig.quality, it) }
            Handler(Looper.getMainLooper()).post { listener?.onCroppedRegionSaved(saveConfig.dstUri) }
        }.start()
    }

    private fun open(uri: Uri): InputStream =
        if (uri.scheme == "file") FileInputStream(File(uri.path!!)) else context.contentResolver.openInputStream(uri)!!

    private fun create(uri: Uri): OutputStream =
        if (uri.scheme == "file") FileOutputStream(File(uri.path!!)) else context.contentResolver.openOutputStream(uri)!!

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        placeFrame()
    }

    private fun placeFrame() {
        if (width == 0 || height == 0) return
        val ratio = overlayConfig.aspectRatio.width.toFloat() / overlayConfig.aspectRatio.height
        var frameWidth = min(width * 0.8f, height * 0.8f * ratio)
        frameWidth = max(frameWidth, max(overlayConfig.frameMinWidth.toFloat(), overlayConfig.frameMinHeight * ratio))
        frameWidth = min(frameWidth, min(width.toFloat(), height * ratio))
        val frameHeight = frameWidth / ratio
        frame.set(
            (width - frameWidth) / 2, (height - frameHeight) / 2,
            (width + frameWidth) / 2, (height + frameHeight) / 2
        )
        placeImage()
    }

    // Scales the image to cover the frame (the initial position) times the zoom, and keeps the
    // frame covered when moving it.
    private fun placeImage() {
        val source = bitmap
        if (source != null && !frame.isEmpty) {
            imageConfig.zoom = imageConfig.zoom.coerceIn(imageConfig.zoomMin, max(imageConfig.zoomMin, imageConfig.zoomMax)).coerceAtLeast(1f)
            val scale = max(frame.width() / source.width, frame.height() / source.height) * imageConfig.zoom
            val halfSpareX = (source.width * scale - frame.width()) / 2
            val halfSpareY = (source.height * scale - frame.height()) / 2
            offsetX = offsetX.coerceIn(-halfSpareX, halfSpareX)
            offsetY = offsetY.coerceIn(-halfSpareY, halfSpareY)
            imageMatrix.setScale(scale, scale)
            imageMatrix.postTranslate(
                frame.centerX() + offsetX - source.width * scale / 2,
                frame.centerY() + offsetY - source.height * scale / 2
            )
        }
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                if (imageConfig.translationEnabled && event.pointerCount == 1 && !scaleDetector.isInProgress) {
                    offsetX += event.x - lastX
                    offsetY += event.y - lastY
                    placeImage()
                }
                lastX = event.x
                lastY = event.y
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        bitmap?.let { canvas.drawBitmap(it, imageMatrix, imagePaint) }
        if (frame.isEmpty) return
        canvas.drawRect(0f, 0f, width.toFloat(), frame.top, shadePaint)
        canvas.drawRect(0f, frame.bottom, width.toFloat(), height.toFloat(), shadePaint)
        canvas.drawRect(0f, frame.top, frame.left, frame.bottom, shadePaint)
        canvas.drawRect(frame.right, frame.top, width.toFloat(), frame.bottom, shadePaint)
        canvas.drawRect(frame, framePaint)
        val arm = min(frame.width(), frame.height()) / 8
        cornerPaint.color = overlayConfig.cornerColor
        cornerPaint.strokeWidth = arm / 5
        for ((x, dx) in listOf(frame.left to arm, frame.right to -arm)) {
            for ((y, dy) in listOf(frame.top to arm, frame.bottom to -arm)) {
                canvas.drawLine(x, y, x + dx, y, cornerPaint)
                canvas.drawLine(x, y, x, y + dy, cornerPaint)
            }
        }
    }
}
