/*
 * Shows a full-screen flow for adding an image to a PostViewModel: a spinner while loading, a
 * tappable retry page on failure, and InsertNewImageFlow once loading finishes. The state holder
 * is kept with rememberSaveable and a custom Saver, so its edited model and status survive
 * recreation. On every composition the module calls Init on that state with the current context
 * and model, then picks a page from the state's actual value.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.dallatix.algawarning.R
import com.dallatix.algawarning.compose.InsertNewImageFlow
import com.dallatix.algawarning.compose.ServicesProviders.ActivityProvider
import com.dallatix.algawarning.compose.ui.theme.MainGreen as mainGreen
import com.dallatix.algawarning.dataSource.PostViewModel

/**
 * The model and status are packed into one inner list inside an outer list, and restore reads
 * element 0 back as that inner list, so both sides must keep this nesting and the order of model
 * first, then status.
 */
val InsertNewImageModuleStateSaver = Saver<InsertNewImageModuleState,List<Any>>(
    save = { listOf(listOf(it.modelToEdit.value,it.actual.value)) },
    restore = {
        val innerList = it[0] as List<Any?>
        InsertNewImageModuleState(
            modelToEdit= mutableStateOf(innerList[0] as PostViewModel?),
            actual = mutableStateOf(innerList[1] as Int)
        )
    }
)

@Composable
fun InsertNewImageModule(
    model: PostViewModel,//the model to edit
    online : Boolean,//It represent if the connection is online or not
    exit: () -> Unit,//this will be called to indicate that the popUp can be dismiss
    chooseConnectionHandling : (Boolean) -> Unit
) {

    // This runs on every recomposition, always with true, before the state is read.
    chooseConnectionHandling(true)
    val internalState = rememberInsertNewImageModuleState()
    val context = LocalContext.current

    // Init is called on each recomposition, not once, so it sees the current context and model
    // each time.
    internalState.Init(context,model)


    // Any status other than crashed or finished, including the starting one, falls through to the
    // loading spinner.
    when(internalState.actual.value){
        InsertNewImageModuleState.LOADING_CRASHED -> ErrorPage {internalState.retry(context,model)  }

        // If loading has finished but modelToEdit is null, nothing is drawn.
        InsertNewImageModuleState.LOADING_FINSHED -> internalState.modelToEdit.value?.let {
            // ActivityProvider.activity must be set by now or the !! throws.
            InsertNewImageFlow(online = online, model = it, exit = exit, activity = ActivityProvider.activity!!)
        }

        else -> LoadingPage()

    }

}



@Composable
fun ErrorPage(retry : ()  -> Unit) {

    // The whole white page is the tap target, so a tap anywhere retries.
    ConstraintLayout(
        modifier = Modifier.fillMaxSize().clickable {
            retry()
        }.background(Color.White)
    ){

        val (refresh , text) = createRefs()


        Icon(painter = painterResource(id = R.drawable.refresh_icon), contentDescription = "", modifier = Modifier.constrainAs(refresh){
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
            height = Dimension.value(120.dp)
            width = Dimension.value(120.dp)
            },
            tint = mainGreen
        )


        // The message is read from the provided activity's resources, which also throws if the
        // activity is null.
        Text(
            text = ActivityProvider.activity!!.resources.getString(R.string.choose_image_error),
            modifier = Modifier.constrainAs(text){
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                // The message sits 20dp below the centred 120dp icon.
                top.linkTo(refresh.bottom,20.dp)
            }
        )

    }
}

@Composable
fun LoadingPage() {
    ConstraintLayout(
        modifier = Modifier.fillMaxSize().background(Color.White)
    ){

        val (progress) = createRefs()


        CircularProgressIndicator(
            modifier = Modifier.constrainAs(progress){
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
                height = Dimension.value(150.dp)
                width = Dimension.value(150.dp)
            },
            color = mainGreen
        )
    }


}



@Composable
fun rememberInsertNewImageModuleState(): InsertNewImageModuleState {
    // init only builds a fresh state when nothing was saved; otherwise the Saver restores it.
    return rememberSaveable(
        saver = InsertNewImageModuleStateSaver,
        init = {InsertNewImageModuleState()}
    )
}
