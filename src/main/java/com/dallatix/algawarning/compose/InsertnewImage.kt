/*
 * Runs a multi-step flow for adding an image post: choose a photo, edit it, then enter its data. A
 * saveable state object drives the flow. InsertNewImageFlow watches state.state in a
 * LaunchedEffect and moves the NavHost to the matching route, and each screen's callbacks write
 * results and the next step back into that same state. After a save it returns to the photo
 * chooser and launches state.reload(), drawing a loading or error page over the navigation area
 * while the state is RELOAD_STARTED or RELOAD_CRASHED.
 */
package com.dallatix.algawarning.compose

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

import com.dallatix.algawarning.R
import com.dallatix.algawarning.compose.ComposableFragments.ErrorPage
import com.dallatix.algawarning.compose.ComposableFragments.ImageEditingModule
import com.dallatix.algawarning.compose.ComposableFragments.insertData
import com.dallatix.algawarning.compose.ComposableFragments.LoadingPage
import com.dallatix.algawarning.compose.ServicesProviders.FilesProvider
import com.dallatix.algawarning.compose.ViewModels.ImagePost
import com.dallatix.algawarning.dataSource.PostViewModel
import com.example.Alga.ComposableFragments.ChoosePhotoToStart

import java.util.Calendar

import kotlinx.coroutines.launch

/**
 * Stores four fields in a list by position, and restore reads them back by the same indices, so
 * both lambdas must keep one order. restore casts list[0] to a non-null PostViewModel. Fields not
 * listed here, such as state and pathForSendImage, take whatever the constructor gives them after
 * a restore.
 */
val EditPostSaver = Saver<InsertNewImageState, List<Any?>>(
    save = { listOf(
        it.modelToEdit.value,
        it.colors.toMutableList(),
        it.selectedColor.value,
        it.model,
    )},
    restore = { list ->
        InsertNewImageState(
            modelToEdit = mutableStateOf<PostViewModel?>(list[0] as PostViewModel),
            colors = list[1] as MutableList<String>,
            selectedColor = mutableStateOf(list[2] as Int),
            model = list[3] as ImagePost?,
        )
    }
)
@Composable
fun InsertNewImageFlow(
    online:Boolean,
    model: PostViewModel,
    exit: () -> Unit,
    activity: ComponentActivity,
) {
    val navController = rememberNavController()
    val context = LocalContext.current
    // The state is remembered through EditPostSaver, and Init runs on every recomposition with the
    // current nav controller and context.
    val state = RememberEditPostModule(model = model)
    val scope = rememberCoroutineScope()
    state.Init(navController, context, model)
    // Keyed on the step value, so the effect restarts and navigates once each time the step
    // changes.
    LaunchedEffect(state.state.value){
        when(state.state.value){
            InsertNewImageState.IMAGE_CHOOSEN ->{
                // The route check stops a second DrawImage entry from being pushed when the step
                // is set again while that screen is already on top.
                if(!navController.currentBackStackEntry!!.destination.route.equals("DrawImage")){
                    navController.navigate("DrawImage")
                }
            }
            InsertNewImageState.INSERT_DATA ->{
                if(!navController.currentBackStackEntry!!.destination.route.equals("InsertData")){
                    navController.navigate("InsertData")
                }
            }
            InsertNewImageState.IMAGESAVED->{
                // With inclusive set to false, the chooser stays as the top entry and every screen
                // above it is removed.
                navController.popBackStack("ChoosePhotoToStart", false)
                // Launched in the composable's scope rather than the effect's own coroutine,
                // because a change to state.state restarts this effect and would cancel work
                // started inside it.
                scope.launch {
                    state.reload()
                }
            }
            else -> {}
        }
    }
    // Both children fill the parent; the showState box is placed after nav, so it covers the
    // navigation area while it is shown.
    ConstraintLayout(modifier = Modifier.fillMaxSize()) {
        val (nav, showState) = createRefs()
        Box(modifier = Modifier.constrainAs(nav){
            this.start.linkTo(parent.start)
            this.end.linkTo(parent.end)
            this.top.linkTo(parent.top)
            this.bottom.linkTo(parent.bottom)
            this.height = Dimension.fillToConstraints
            this.width = Dimension.fillToConstraints
        }) {
            NavHost(navController = navController, startDestination = "ChoosePhotoToStart") {
                composable("ChoosePhotoToStart") {
                    // The chooser animates only while the step is IMAGE_NOT_YET_CHOOSEN.
                    ChoosePhotoToStart(
                    model = state.modelToEdit.value,
                    online = online,
                    choosenPhoto = { state.ImageChoosen(it, context = context, activity = activity)},
                    isToAnimate = state.state.value == InsertNewImageState.IMAGE_NOT_YET_CHOOSEN,
                    exit = { exit() }
                    )
                }
                composable("InsertData") {
                    state.modelToEdit.value!!.date
                    // finish sets IMAGESAVED, which the effect above handles. exit pops back to
                    // DrawImage and sets IMAGE_CHOOSEN; the effect then finds DrawImage already
                    // current and does not navigate again. state.model must already be set by
                    // DrawImage's onFinish, or the !! throws.
                    insertData(
                        isOnline = online,
                        finish = {
                            state.state.value = InsertNewImageState.IMAGESAVED
                        },
                        clicked = { update ->
                            update(model.idUpdatePost.toString())
                        },
                        title = context.resources.getString(R.string.insertNewImage_title),
                        isToHandleBack = true,
                        path = state.pathForSendImage.value,
                        model = state.model!!,
                        exit = {
                            navController.popBackStack()
                            state.state.value = InsertNewImageState.IMAGE_CHOOSEN
                        },
                        viewModel = model,
                        // the day the page was opened, kept across recompositions
                        date = remember { Calendar.getInstance().time },
                        minDate = state.getMinDate(model)
                    )
                }
                composable("DrawImage") {
                    // onFinish stores the edited post before it switches the step to INSERT_DATA,
                    // so the InsertData screen can read state.model. onImageSaved copies
                    // FilesProvider.fileToSend's path into state, and InsertData later uses it as
                    // path.
                    ImageEditingModule(
                        onFinish = {
                            state.model = it
                            state.state.value = InsertNewImageState.INSERT_DATA
                        },
                        colors = state.colors,
                        onImageSaved = { state.pathForSendImage.value = FilesProvider.fileToSend!!.path },
                        exit = {
                            navController.popBackStack()
                            state.state.value = InsertNewImageState.IMAGE_NOT_YET_CHOOSEN
                        }
                    )
                }
            }
        }
        // Shown only while a reload is in progress; it covers the navigation host with the loading
        // page.
        if(state.state.value == InsertNewImageState.RELOAD_STARTED){
            Box(
            modifier = Modifier
                .constrainAs(showState){
                    this.start.linkTo(parent.start)
                    this.end.linkTo(parent.end)
                    this.top.linkTo(parent.top)
                    this.bottom.linkTo(parent.bottom)
                    this.height = Dimension.fillToConstraints
                    this.width = Dimension.fillToConstraints
                }
        ) {
            LoadingPage()
        }
        }else if(state.state.value == InsertNewImageState.RELOAD_CRASHED){
            Box(
                modifier = Modifier
                    .constrainAs(showState){
                        this.start.linkTo(parent.start)
                        this.end.linkTo(parent.end)
                        this.top.linkTo(parent.top)
                        this.bottom.linkTo(parent.bottom)
                        this.height = Dimension.fillToConstraints
                        this.width = Dimension.fillToConstraints
                    }
            ) {
                // Retrying relaunches reload in the same composable scope as the first attempt.
                ErrorPage{ scope.launch { state.reload() } }
            }
        }
    }
}

/**
 * On first composition this builds a fresh state holding only the given model. When state is
 * restored, EditPostSaver rebuilds it, and the model argument is not used.
 */
@Composable
fun RememberEditPostModule(model: PostViewModel): InsertNewImageState = rememberSaveable(saver = EditPostSaver){
    InsertNewImageState(
        modelToEdit = mutableStateOf(model)
    )
}
