/*
 * Renders a pager page for the post selected in the shared MainPageState. It pulls the post out of
 * MapFragmentState.listPost and builds one MyItem card from it, holding the image URL, address,
 * date and description. A tap on the card is sent to editExisting.
 */
package com.example.Alga.ComposableFragments

import com.example.Alga.Utils.ImageApi
import androidx.compose.runtime.Composable
import com.dallatix.algawarning.compose.shapes.MyItem
import com.dallatix.algawarning.dataSource.PostViewModel
import com.google.accompanist.pager.PagerScope

/**
 * online is passed to the card as isOnline. editExisting receives the PostViewModel that was
 * selected at the moment of the tap.
 */
internal class SelectedPostPage(
    private val state: MainPageState,
    private val mapState: MapFragmentState,
    private val online: Boolean,
    private val editExisting: (PostViewModel) -> Unit
) {
    /**
     * Only page 0 renders anything; every other page stays empty. -1 in actual means no post is
     * selected. Otherwise actual must be a valid index into listPost, and that post must have at
     * least one entry in imagePostList. The lambda reads actual again when editing, so it edits
     * whichever post is selected at click time.
     */
    @Composable
    operator fun invoke(pagerScope: PagerScope, page: Int) {
        // La prima pagina mostra il post selezionato, se presente
        if (page == 0 && state.actual.value != -1) {
            // The image URL is ImageApi followed by the first image's mediaName. listPost is
            // indexed again for each argument, so all fields come from one post only while actual
            // stays the same.
            MyItem(
                ImageApi + mapState.listPost[state.actual.value].imagePostList[0].mediaName,
                mapState.listPost[state.actual.value].address,
                mapState.listPost[state.actual.value].date,
                mapState.listPost[state.actual.value].description,
                isLast = false,
                onClick = {
                    editExisting(mapState.listPost[state.actual.value])
                }, isOnline = online
            )
        }
    }
}
