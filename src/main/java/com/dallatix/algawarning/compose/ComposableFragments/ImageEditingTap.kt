/*
 * A click callback that only writes actualState; the page change and the clearing of points happen
 * wherever that state is read.
 */
package com.dallatix.algawarning.compose.ComposableFragments

/**
 * Click on the edit tab: back to cutting. The module then returns the pager to page 0, and the
 * drawing page clears its points, which belong to the previous cut.
 */
internal class ImageEditingTap(
    private val state: ImageEditingModel
) : () -> Unit {
    override fun invoke() {
        state.actualState.value = ImageEditingModel.IMAGE_NOT_YET_CUT
    }
}
