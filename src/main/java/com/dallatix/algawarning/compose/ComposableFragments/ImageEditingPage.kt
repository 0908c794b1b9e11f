/*
 * Implements a pager page as a plain function of (PagerScope, page, Composer, changed), so it can
 * be passed where a composable page lambda is expected. Index 0 shows cutting and every other
 * index shows drawing. Both read ImageEditingModel states during composition, so writes to those
 * states recompose the page.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import com.dallatix.algawarning.compose.ServicesProviders.FilesProvider
import com.dallatix.algawarning.compose.ViewModels.ImagePost
import com.google.accompanist.pager.PagerScope

/**
 * Content of the two editing pages. Page 0 cuts the image: the cut runs when the state becomes
 * `IMAGE_CUT` and the cut image is then loaded into `cutBitmap`. Page 1 counts on the cut image:
 * its points are cleared when the state goes back to `IMAGE_NOT_YET_CUT`, and the confirm button
 * (`triggerForDrawing`) hands on the counted image and saves it.
 */
class ImageEditingPage(
    private val state: ImageEditingModel,
    private val colors: List<String>,
    private val onImageSaved: () -> Unit,
    private val dirty: Int,
    private val context: Context,
    private val onFinish: (ImagePost) -> Unit,
) : (PagerScope, Int, Composer, Int) -> Unit {

    /**
     * Built once per page object and reused on every call of invoke.
     */
    private val content: @Composable PagerScope.(Int) -> Unit = { page ->
        if (page == 0) {
            // FilesProvider.fileCut must be set before page 0 composes, since !! throws on null.
            ImageCutting(
                imageCropped = { state.imageCropped(context) },
                isToCut = state.actualState.value == ImageEditingModel.IMAGE_CUT,
                pathToSave = FilesProvider.fileCut!!.path,
                pathBase = state.pathToModify
            )
        } else {
            // Reading cutBitmap here recomposes this page once the cut image is loaded.
            DrawingImageModule(
                bitmap = state.cutBitmap.value,
                colors = colors,
                isToCancel = state.actualState.value == ImageEditingModel.IMAGE_NOT_YET_CUT,
                triggerSave = state.triggerForDrawing.value,
                startSaving = onFinish,
                finishSaving = onImageSaved
            )
        }
    }

    /**
     * The infix and and xor bind tighter than ==, so each test reads ((flags and mask) xor
     * expected) == 0, meaning the masked bits must equal the expected pattern.
     */
    override operator fun invoke(pagerScope: PagerScope, page: Int, composer: Composer, changed: Int) {
        // Skips only when both the page's own flags and the module's flags say nothing changed.
        if (changed and 81 xor 16 == 0 && dirty and 11 xor 2 == 0 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // A composable receiver lambda with one argument is compiled to a ComposableLambda
            // called with (receiver, argument, composer, changed)
            (content as ComposableLambda)(pagerScope, page, composer, changed and 126)
        }
    }
}
