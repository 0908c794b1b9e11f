/*
 * Lays out an image editing screen inside a ConstraintLayoutScope: a two-page pager, a white
 * surface, a top bar of buttons and a bottom bar with an edit tab and a counting tab. The class is
 * itself a (Composer, Int) -> Unit, so whoever holds it calls invoke, which resets the scope, runs
 * content and calls onHelpersChanged when the scope's helpersHashCode changes across that run. The
 * look and enabled state of the buttons and tabs come from comparing state.actualState.value with
 * ImageEditingModel.IMAGE_NOT_YET_CUT and IMAGE_CUT. The file-level Suppress lets the code reach
 * internal Compose runtime declarations such as ComposableLambda and composableLambda.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.dallatix.algawarning.compose.ComposableFragments

import android.content.Context

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope

import com.dallatix.algawarning.R
import com.dallatix.algawarning.compose.ViewModels.ImagePost
import com.dallatix.algawarning.compose.ServicesProviders.ActivityProvider
import com.dallatix.algawarning.compose.ui.theme.MainGreen as mainGreen
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerScope
import com.google.accompanist.pager.PagerState

import kotlinx.coroutines.CoroutineScope

/**
 * Content of the image editing ConstraintLayout: the two-page pager, the white surface,
 * the top bar with its action buttons and the bottom bar with the edit and counting tabs.
 */
class ImageEditingContent(
    private val scope: ConstraintLayoutScope,
    private val changed: Int,
    private val onHelpersChanged: () -> Unit,
    private val pagerState: PagerState,
    private val state: ImageEditingModel,
    private val colors: List<String>,
    private val onImageSaved: () -> Unit,
    private val dirty: Int,
    private val context: Context,
    private val onFinish: (ImagePost) -> Unit,
    private val coroutineScope: CoroutineScope,
) : (Composer, Int) -> Unit {

    /**
     * Creates four refs on each run and places every child with constrainAs against them.
     * userScrollEnabled is false, so the pager can change page only through pagerState. Both pages
     * are drawn by ImageEditingPage, which gets state, colors, onImageSaved, dirty, context and
     * onFinish.
     */
    @OptIn(ExperimentalPagerApi::class)
    @Suppress("UNCHECKED_CAST")
    private val content: @Composable ConstraintLayoutScope.() -> Unit = {
        val (bottomBarRef, topBarRef, pagerRef, surfaceRef) = createRefs()
        HorizontalPager(
            count = 2,
            modifier = Modifier.constrainAs(pagerRef, PagerConstraints),
            state = pagerState,
            userScrollEnabled = false,
            content = { page ->
                // A ComposableLambda is a (receiver, page, composer, changed) function, but Kotlin's
                // cast to a function type checks the first arity it implements (2), so it is called
                // through its own type instead of being cast.
                composableLambda(
                    currentComposer,
                    -819890594,
                    true,
                    ImageEditingPage(state, colors, onImageSaved, dirty, context, onFinish)
                )(this, page, currentComposer, 0)
            }
        )
        Surface(
            modifier = Modifier.constrainAs(surfaceRef, remember(bottomBarRef) { SurfaceConstraints(bottomBarRef) }),
            color = Color.White,
            content = ImageEditingModuleComposables.emptyContent
        )
        Row(
            modifier = Modifier.wrapContentHeight().constrainAs(topBarRef, TopRowConstraints),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A new EditAction is built from state and coroutineScope on every composition and
            // serves as the click handler, while the button shows deleteIcon.
            IconButton(
                onClick = EditAction(state, coroutineScope),
                modifier = Modifier.size(30.dp),
                content = ImageEditingModuleComposables.deleteIcon
            )
            // The empty contentDescription gives the logo no spoken label. FillHeight scales the
            // drawable to the 20dp height.
            Image(
                painter = painterResource(R.drawable.logo_algawarning_new_project),
                contentDescription = "",
                modifier = Modifier.height(20.dp).wrapContentHeight(),
                contentScale = ContentScale.FillHeight
            )
            // The enabled flag and the alpha use the same test. Any actualState other than
            // IMAGE_NOT_YET_CUT gives an enabled button at full opacity, and IMAGE_NOT_YET_CUT
            // gives a disabled button at 0.6 alpha.
            IconButton(
                onClick = IconButtonCut(state),
                modifier = Modifier.size(30.dp).alpha(
                    if (state.actualState.value != ImageEditingModel.IMAGE_NOT_YET_CUT) 1.0f else 0.6f
                ),
                enabled = state.actualState.value != ImageEditingModel.IMAGE_NOT_YET_CUT,
                content = ImageEditingModuleComposables.confirmIcon
            )
        }
        Row(
            modifier = Modifier.constrainAs(bottomBarRef, BottomRowConstraints),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each tab takes half the bar through weight 1. Its click shows no ripple because
            // indication is null, and remember keeps its interaction source across recompositions.
            // This half is pushed to the End, and the counting half to the Start, so both tabs sit
            // beside the centre.
            Row(
                modifier = Modifier.weight(1.0f).clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = ImageEditingTap(state)
                ),
                horizontalArrangement = Arrangement.End
            ) {
                Column(
                    modifier = Modifier.wrapContentSize(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The edit tab is dimmed to 0.5 whenever actualState is not IMAGE_NOT_YET_CUT,
                    // and the counting tab is dimmed whenever it is not IMAGE_CUT. If actualState
                    // held neither value, both tabs would be dimmed.
                    Icon(
                        painter = painterResource(R.drawable.edit_icon),
                        contentDescription = "",
                        modifier = Modifier.size(20.dp).alpha(
                            if (state.actualState.value != ImageEditingModel.IMAGE_NOT_YET_CUT) 0.5f else 1.0f
                        ),
                        tint = mainGreen
                    )
                    Spacer(Modifier.height(6.dp))
                    // The label is read from context resources on every composition, not through a
                    // Compose resource helper.
                    val editPageName = context.getResources().getString(R.string.tab_edit)
                    // The !! on ActivityProvider.activity throws NullPointerException if no
                    // activity is set when this text is composed.
                    Text(
                        text = editPageName,
                        modifier = Modifier.alpha(
                            if (state.actualState.value != ImageEditingModel.IMAGE_NOT_YET_CUT) 0.5f else 1.0f
                        ),
                        color = mainGreen,
                        style = ActivityProvider.activity!!.typography.h6
                    )
                }
                // This 40dp spacer and the one that opens the counting tab mirror each other,
                // leaving an 80dp gap between the two tab columns.
                Spacer(Modifier.width(40.dp))
            }
            Row(
                modifier = Modifier.weight(1.0f).clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = CountingTap(state)
                ),
                horizontalArrangement = Arrangement.Start
            ) {
                Spacer(Modifier.width(40.dp))
                Column(
                    modifier = Modifier.wrapContentSize(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Icon(
                        painter = painterResource(R.drawable.conta_icon),
                        contentDescription = "",
                        modifier = Modifier.size(20.dp).alpha(
                            if (state.actualState.value != ImageEditingModel.IMAGE_CUT) 0.5f else 1.0f
                        ),
                        tint = mainGreen
                    )
                    Spacer(Modifier.height(6.dp))
                    val countingPageName = context.getResources().getString(R.string.tab_Counting)
                    Text(
                        text = countingPageName,
                        modifier = Modifier.alpha(
                            if (state.actualState.value != ImageEditingModel.IMAGE_CUT) 0.5f else 1.0f
                        ),
                        color = mainGreen,
                        style = ActivityProvider.activity!!.typography.h6
                    )
                }
            }
        }
    }

    /**
     * Uses the changed argument only for the skip test. The flags passed to content come from the
     * changed value given to the constructor.
     */
    override operator fun invoke(composer: Composer, changed: Int) {
        // Kotlin applies the infix and and xor before ==, so the test is ((changed and 11) xor 2)
        // == 0. For example, changed = 2 gives 2 and 11 = 2, then 2 xor 2 = 0, so a skipping
        // composer jumps to the group end. changed = 3 gives 3 xor 2 = 1, so content runs.
        if (changed and 11 xor 2 == 0 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // The hash is read before reset so it can be compared after content has added its
            // constraints. The flags work out as ((this.changed shr 3) and 112) or 8. For example,
            // 128 gives 16, then 16 and 112 = 16, then 16 or 8 = 24.
            val helpersHashCode = scope.helpersHashCode
            scope.reset()
            // A composable receiver lambda is compiled to a ComposableLambda called with
            // (receiver, composer, changed)
            (content as ComposableLambda)(
                scope,
                composer,
                this.changed shr 3 and 112 or 8
            )
            // onHelpersChanged runs only when this pass changed the scope's helpers hash, so an
            // unchanged layout does not trigger it.
            if (scope.helpersHashCode != helpersHashCode) {
                onHelpersChanged()
            }
        }
    }
}
