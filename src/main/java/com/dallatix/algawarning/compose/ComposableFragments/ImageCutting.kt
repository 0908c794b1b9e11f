/*
 * Shows the image file held by FilesProvider in a zoomable, movable crop view with a fixed square
 * frame, and crops it when the caller sets isToCut. The view is built once and stored in a
 * saveable CuttingImageState, and a LaunchedEffect then calls that state's cutImage with the
 * callback and the save path.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import android.graphics.Color
import android.net.Uri
import android.view.ViewGroup
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.dallatix.algawarning.compose.ServicesProviders.FilesProvider
import com.steelkiwi.cropiwa.AspectRatio
import com.steelkiwi.cropiwa.CropIwaView
import com.steelkiwi.cropiwa.config.InitialPosition

/**
 * Saves an empty list and restores a new default CuttingImageState, so no field, cropLayout
 * included, survives recreation through this saver.
 */
val CuttingImageStateSaver = Saver<CuttingImageState, List<Any>>(
    save = { state ->
        listOf()
    },
    restore = { list ->
        CuttingImageState()
    }
)

@Composable
fun ImageCutting(
    imageCropped: () -> Unit,
    isToCut: Boolean,
    pathToSave: String,
    pathBase: String
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val state = rememberImageCuttingState()
    ConstraintLayout(modifier = Modifier.fillMaxSize()) {

        val (title, image) = createRefs()

        AndroidView(factory = {
            val cropView = CropIwaView(context)
            cropView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            cropView.configureImage().apply {
                setImageInitialPosition(InitialPosition.CENTER_CROP)
                setImageScaleEnabled(true)
                setImageTranslationEnabled(true)
                // Scale is bounded from 0.1 to 10, and the image starts at the minimum 0.1, zoomed
                // fully out.
                setMinScale(0.1f)
                setMaxScale(10.toFloat())
                setScale(0.1f)
            }.apply()

            cropView.configureOverlay().apply {
                setCornerColor(Color.parseColor("#368EA1"))
                // With dynamic crop off and a 16:16 ratio, the overlay stays a fixed square that
                // matches the 1:1 box the view is laid out in.
                setDynamicCrop(false)
                setAspectRatio(AspectRatio(16, 16))
                setMinHeight(400)
                setMinWidth(400)
            }.apply()

            cropView.setImageUri(Uri.fromFile(FilesProvider.fileToModify))
            state.cropLayout = cropView
            cropView
        }, modifier = Modifier.constrainAs(image) {
            start.linkTo(parent.start, margin = 23.dp)
            end.linkTo(parent.end, margin = 23.dp)
            top.linkTo(parent.top, margin = 185.dp)
            // Height equals the width left between the 23 dp margins, so a 360 dp wide screen
            // gives a 314 dp square.
            height = Dimension.ratio("1:1")
            width = Dimension.fillToConstraints
        })
    }

    // The effect restarts on every change of isToCut but cuts only when the new value is true, so
    // true twice in a row without false between cuts once.
    LaunchedEffect(key1 = isToCut, block = {
        if (isToCut) {
            state.cutImage(imageCropped,pathToSave)
        }
    })
}

@Composable
fun rememberImageCuttingState() = rememberSaveable(saver = CuttingImageStateSaver) {
    CuttingImageState()
}
