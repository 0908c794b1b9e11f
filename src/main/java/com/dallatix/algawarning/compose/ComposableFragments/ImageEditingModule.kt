/*
 * Hosts a two-page image-editing pager and an exit-confirmation dialog that drops in from above.
 * The back key and the model's step value drive the flow: back on page 1 resets the step to
 * not-yet-cut, and back on page 0 asks the model to open the dialog. A LaunchedEffect watches the
 * step and scrolls the pager to match. The model's guideline fraction positions the dialog box,
 * and only the step and guideline survive a configuration change.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.dallatix.algawarning.compose.Dialogs.DoubleChooseDialog
import com.dallatix.algawarning.compose.ViewModels.ImagePost
import com.dallatix.algawarning.compose.ui.theme.MainGray
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.rememberPagerState

@OptIn(ExperimentalPagerApi::class)
@Composable
fun ImageEditingModule(onFinish: (ImagePost) -> Unit,colors : List<String>,onImageSaved : () -> Unit,exit:()->Unit){
    // Page index is the shared signal: the back handler reads it and the effect below scrolls it.
    val state = rememberPagerState()
    val model = rememberImageEditingState()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // Enabled unconditionally, so system back never leaves the screen directly; exiting only
    // happens through the dialog's right button.
    BackHandler(true) {
        if(state.currentPage==1) {
            model.actualState.value = ImageEditingModel.IMAGE_NOT_YET_CUT
        }
        if(state.currentPage == 0){
            model.launchDialog(scope)
        }
    }

    // Keyed on the step value, so the effect restarts on each step change and cancels any scroll
    // animation still running from the previous step.
    LaunchedEffect(key1 = model.actualState.value){
        if(model.actualState.value == ImageEditingModel.IMAGE_NOT_YET_CUT) {
            // Returns to the first page and drops cutBitmap only while the guideline sits at the top
            // (0f); otherwise the step changes but the pager stays where it is.
            if(model.positionForGuideline.value == 0f){
                model.cutBitmap.value = null
                state.animateScrollToPage(0)
            }
        }else if(model.actualState.value == ImageEditingModel.IMAGE_CUT){
            state.animateScrollToPage(1)
        }else if(model.actualState.value == ImageEditingModel.IMAGE_MANAGE_FINISHED){

        }
    }
    model.Init()

    val configuration = LocalConfiguration.current
    val screenHeight = configuration.screenHeightDp

    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
    ){
        val pager = createRef()
        // Fraction of the parent's height from the top, read from the model, so changing
        // positionForGuideline moves the dialog box.
        val guideLine = createGuidelineFromTop(model.positionForGuideline.value)
        ConstraintLayout(modifier =Modifier
            .fillMaxSize()
            .background(color = MainGray),
            content = {
                ImageEditingInnerContent(constraintLayoutScope = this, pagerState = state, model = model, onFinish = onFinish, colors = colors , onImageSaved = onImageSaved,context = context,scope = scope)
            }
        )
        Box(modifier = Modifier
            .constrainAs(ref = pager) {
                bottom.linkTo(guideLine)
                // Sized to the full screen height and ending at the guideline, so the dialog sits
                // above the screen until the guideline is lowered to the bottom.
                height = Dimension.value(screenHeight.dp)
            },contentAlignment = Alignment.TopStart) {
            // The text arguments are empty strings. state is 1 while isToShowDialog is true,
            // otherwise 0. The left button hands closing back to the model, and the right button
            // calls exit.
            DoubleChooseDialog(
                mainText = "",
                leftText = "",
                rightText = "",
                clickLeft = {
                            model.closeDialog(scope)
                },
                clickRight = {exit()}, state = if (model.isToShowDialog.value) 1 else 0
            )
        }
    }
}

// Keeps the editing state (current step and guideline position) across configuration changes
val ImageEditingModuleSaver = Saver<ImageEditingModel, List<Any>>(
    save = { listOf(it.actualState.value, it.positionForGuideline.value) },
    restore = {
        ImageEditingModel().apply {
            // Restore reads by position, so indices must match the save list: index 0 is the Int
            // step and index 1 is the Float guideline. A different order would fail the casts.
            actualState.value = it[0] as Int
            positionForGuideline.value = it[1] as Float
        }
    }
)

@Composable
fun rememberImageEditingState(): ImageEditingModel {
    // The lambda builds a fresh model only on first composition; afterwards the saved or
    // remembered instance is returned.
    return   rememberSaveable(
        saver = ImageEditingModuleSaver
    ) {
        ImageEditingModel()
    }
}
