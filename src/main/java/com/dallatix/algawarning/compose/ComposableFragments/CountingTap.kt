/*
 * A click callback that only writes actualState; the cut and the page change happen wherever that
 * state is read.
 */
package com.dallatix.algawarning.compose.ComposableFragments

/**
 * Click on the counting tab: the cutting page cuts the framed image into FilesProvider.fileCut
 * and the module moves the pager to the counting page.
 */
internal class CountingTap(
    private val state: ImageEditingModel
) : () -> Unit {
    override fun invoke() {
        state.actualState.value = ImageEditingModel.IMAGE_CUT
    }
}
