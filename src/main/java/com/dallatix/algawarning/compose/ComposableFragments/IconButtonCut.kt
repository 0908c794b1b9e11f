/*
 * A click callback that only writes triggerForDrawing, which ImageEditingPage passes to the
 * drawing page as triggerSave.
 */
package com.dallatix.algawarning.compose.ComposableFragments

/**
 * Confirm button of the top bar, enabled once the image is cut: triggers the drawing page to hand
 * on the counted image and save it with its points.
 */
internal class IconButtonCut(
    private val state: ImageEditingModel
) : () -> Unit {
    override fun invoke() {
        state.triggerForDrawing.value = 1
    }
}
