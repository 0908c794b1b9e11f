/*
 * Bridges a ConstraintLayout scope to ImageEditingContent and passes it a callback that forces
 * this scope to recompose.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.dallatix.algawarning.compose.ViewModels.ImagePost
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.PagerState
import kotlinx.coroutines.CoroutineScope

/**
 * Runs the editing content in the given ConstraintLayout scope. The flags are 0 (nothing known to
 * be unchanged), so the content never skips; when its constraints change, the helpers tracker is
 * written, which recomposes this content.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
fun ImageEditingInnerContent(
    constraintLayoutScope: ConstraintLayoutScope,
    pagerState: PagerState,
    model: ImageEditingModel,
    onFinish: (ImagePost) -> Unit,
    colors: List<String>,
    onImageSaved: () -> Unit,
    context: Context,
    scope: CoroutineScope
) {
    // neverEqualPolicy makes every write count as a change even though Unit always equals Unit;
    // under the default policy, writing Unit again would be ignored.
    val helpersTracker = remember { mutableStateOf(Unit, neverEqualPolicy()) }
    // Reading the value subscribes this scope, so the callback's write recomposes it.
    helpersTracker.value
    // The call returns a composable function, which is invoked at once with the current composer
    // and changed flags of 0.
    ImageEditingContent(
        constraintLayoutScope,
        0,
        { helpersTracker.value = Unit },
        pagerState,
        model,
        colors,
        onImageSaved,
        0,
        context,
        onFinish,
        scope
    )(currentComposer, 0)
}
