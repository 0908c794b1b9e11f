/*
 * Builds the Compose screen where a user attaches an image, picks a date and writes a description
 * before sending. insertData lays out the scaffold with a back button, logo and title, and keeps
 * an InsertDataState across recreation through InsertDataSaver. It hands that state to
 * insertDataSurfaceContent inside a rounded card. InsertDataCardForImage renders the card body:
 * the image area picks a camera or a gallery flow by path, and the send button calls
 * state.tryToSend only while connected and enabled. numberState is created here and passed down,
 * and any change to a nonzero value shows a snackbar.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.*
import androidx.compose.material.*
import androidx.compose.runtime.*
import androidx.compose.runtime.saveable.*
import androidx.compose.ui.*
import androidx.compose.ui.graphics.*
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import coil.compose.rememberAsyncImagePainter
import com.dallatix.algawarning.R
import com.dallatix.algawarning.compose.ServicesProviders.ActivityProvider
import com.dallatix.algawarning.compose.ServicesProviders.ConnectionController
import com.dallatix.algawarning.compose.Utils.CalendarProvider
import com.dallatix.algawarning.compose.ViewModels.ImagePost
import com.dallatix.algawarning.compose.shapes.DataSelectShape
import com.dallatix.algawarning.compose.ui.theme.MainGreen as mainGreen
import com.dallatix.algawarning.dataSource.PostViewModel
import java.util.Date

/**
 * On every recomposition this sets the shared calendar's time to date and calls state.Init again
 * with the current arguments, so those calls run many times, not once. path is dereferenced with
 * !!, so callers must pass a non-null path.
 */
@Composable
fun insertData(isOnline:Boolean,
               finish:()->Unit,
               clicked: ((String)->Unit)->Unit,
               title:String,
               isToHandleBack : Boolean,
               path:String?,model: ImagePost,exit:()->Unit,
               viewModel: PostViewModel?,
               date:Date,
               minDate: Date?){

    // The handler is registered only when isToHandleBack is true, and system back then calls exit.
    // Otherwise back is left to other registered handlers.
    if(isToHandleBack){
        BackHandler(onBack = { exit() })
    }

    val scaffoldState = rememberScaffoldState()
    // rememberSaveable restores the state after configuration changes, so model only seeds the
    // state the first time it is created.
    val state = rememberInsertDataState(model)

    CalendarProvider.init()
    CalendarProvider.calendar!!.apply{
        this.time = date
    }

    // The counter is handed to insertDataSurfaceContent. Changing it to any nonzero value restarts
    // the effect below. For example, 0→1 shows a snackbar, 1→2 shows another, and returning to 0
    // shows none.
    val numberState = remember {
        mutableStateOf<Int>(0)
    }

    val number by numberState

    LaunchedEffect(number){
        if(number != 0){
            // showSnackbar suspends until the snackbar ends. If number changes meanwhile,
            // LaunchedEffect cancels this call and starts a new one with the new key.
            scaffoldState.snackbarHostState.showSnackbar("","",SnackbarDuration.Short)
        }
    }


    state.Init(path = path!!, date =  date, viewModel =  viewModel,minDate)

    // The lambda is reassigned on each recomposition, so the state always holds a wrapper around
    // the latest finish.
    state.finish = { finish() }


    Scaffold(modifier = Modifier.fillMaxSize(), scaffoldState = scaffoldState, snackbarHost = InsertDataForImageComposables.snackbarHost) {

        Column(modifier = Modifier.fillMaxSize().background(Color.White), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

            // The height is 59dp and the top padding is 39dp, which leaves 20dp of content height
            // for the back icon and logo.
            Row(modifier = Modifier
                .fillMaxWidth()
                .height(59.dp)
                .then(
                    Modifier.padding(start = 8.dp, end = 24.dp, top = 39.dp,bottom = 0.dp)
                ), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                IconButton(onClick = { exit() }, modifier = Modifier
                    .fillMaxHeight()
                    .wrapContentWidth(), content = InsertDataForImageComposables.backIcon)

                Image(painter = painterResource(id = R.drawable.logo_algawarning_new_project),"", modifier = Modifier
                    .fillMaxHeight()
                    .wrapContentWidth(), contentScale = ContentScale.FillHeight )
                // With SpaceBetween this spacer is a third child, so the logo sits between the
                // back button and a 30dp trailing gap instead of against the end padding.
                Spacer(modifier = Modifier.width(30.dp))

            }

            Row(modifier = Modifier.fillMaxWidth().height(110.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {

                // ActivityProvider.activity is dereferenced with !!, so it must be set before this
                // screen composes.
                Text(title, color = Color.Black, style = ActivityProvider.activity!!.typography.h1)

            }


            // The card fills the remaining height, with 23dp margins on the sides and bottom and
            // none on top.
            Surface(modifier = Modifier.fillMaxWidth().fillMaxHeight().then(Modifier.padding(start = 23.dp, end = 23.dp, top = 0.dp,bottom = 23.dp)), shape = RoundedCornerShape(23.dp), elevation = 2.dp) {

                insertDataSurfaceContent(state,path,viewModel,finish,minDate,numberState,clicked)

            }
        }
    }
}

/**
 * A path of "i" selects the camera flow, and any other value selects the gallery. The picker area
 * appears only when both date and state.bitmapToShow are null.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun InsertDataCardForImage(
    bitmap: Bitmap?,
    state:InsertDataState,
    path:String,
    model: PostViewModel?,
    finish: () -> Unit,
    clicked : () -> Unit,
    date: Date?,
    onError : () -> Unit,
    isEnabled : Boolean
) {

    val context = LocalContext.current

    Column(modifier = Modifier
        .fillMaxSize()
        .then(Modifier.padding(23.dp))
        .verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

        // The 1dp green border appears only on the camera path while no image is held. In every
        // other case the width is 0dp.
        Surface(modifier = Modifier.fillMaxWidth().aspectRatio(1f), shape = RoundedCornerShape(8.dp), color = Color.White, border = BorderStroke(width = if(path == "i" && state.bitmapToShow.value == null){1.dp}else{0.dp}, mainGreen)){

            Image(painter = rememberAsyncImagePainter(bitmap), contentDescription = "", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)


            // There are three cases. With a date given, the image is shown alone. With no date but
            // a held image, the camera path also gets a clear button. With neither, the whole
            // square becomes a tap target for picking an image.
            if(date != null || state.bitmapToShow.value != null) {

                if (path == "i" && state.bitmapToShow.value != null && date == null) {

                    Column(modifier = Modifier.fillMaxSize(),verticalArrangement = Arrangement.Bottom, horizontalAlignment = Alignment.End) {

                        Image(painter = painterResource(id = R.drawable.clear_icon), contentDescription = "", modifier = Modifier
                            .size(38.dp)
                            .then(Modifier.padding(end = 15.dp, start = 0.dp, top = 0.dp, bottom = 15.dp))
                            .clickable {
                                // Tapping the clear icon calls deleteImage on the state. The
                                // border and upload area depend on bitmapToShow, so they switch
                                // back once that value returns to null.
                                state.deleteImage()
                            })

                    }

                }

            }else{



                Column(modifier = Modifier
                    .fillMaxSize()
                    .clickable() {
                        // If the permission is already held, the action runs at once. If not, the
                        // action is stored in state.permissionLambda before the permission request
                        // is launched.
                        if (path == "i") {
                            //try to start camera
                            if (isPermissionGranted(path, context)) {
                                // GetImageAction returns a function, and the trailing () invokes
                                // it right away.
                                GetImageAction(path, state, context)()
                            } else {
                                state.permissionLambda =
                                    GetImageAction(path, state, context)
                                state.permissionLauncher.launch(android.Manifest.permission.CAMERA)
                            }
                        } else {
                            // Every path other than "i" goes to the gallery, with no permission
                            // check here.
                            state.getImageFromGallery()
                        }
                    }, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start){

                    Row(modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight(),horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {

                        Image(painter = painterResource(id = R.drawable.upload_icon), contentDescription = "", modifier = Modifier
                            .width(50.dp)
                            .wrapContentHeight())

                    }

                    Spacer(modifier = Modifier.height(20.dp))

                    Text(text = context.resources.getString(R.string.choosePhoto_button), modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .then(Modifier.padding(start=50.dp, end = 50.dp, top = 0.dp, bottom = 0.dp)), color = mainGreen, textAlign = TextAlign.Center, style = ActivityProvider.activity!!.typography.h5)


                }

            }

        }

        Spacer(modifier = Modifier.height(23.dp))

        Text(text = context.resources.getString(R.string.insertingData_date), color = Color.Black, textAlign = TextAlign.Start, style = ActivityProvider.activity!!.typography.subtitle1)

        Spacer(modifier = Modifier.height(23.dp))


        // The selector shows state.date and passes path to launchDialog when tapped.
        DataSelectShape(data = state.date.value, onClick = {state.launchDialog(path)})


        Spacer(modifier = Modifier.height(23.dp))


        Text(text = context.resources.getString(R.string.insertingData_description2), color = Color.Black, style = ActivityProvider.activity!!.typography.subtitle1)


        Spacer(modifier = Modifier.height(23.dp))


        Surface(modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(), shape = RoundedCornerShape(8.dp), elevation = 2.dp) {

            // Every edit goes through changeDescription instead of writing the field directly. The
            // field grows with its text from 237dp up to 500dp.
            TextField(value = state.description.value, onValueChange ={state.changeDescription(it)}, modifier = Modifier
                .fillMaxWidth()
                .then(Modifier.heightIn(min = 237.dp, max = 500.dp)), colors = TextFieldDefaults.textFieldColors(
                backgroundColor = Color.White,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent
            ) , textStyle = ActivityProvider.activity!!.typography.h5)

        }

        Spacer(modifier = Modifier.height(30.dp))

        // Sending needs both a true connectionState and isEnabled. For example, if the button is
        // enabled but the device is offline, onError runs and tryToSend is skipped.
        Surface(onClick = {
            if(ConnectionController.connectionState.value && isEnabled) {
                state.tryToSend(path, context, { clicked() })
            }else{
                onError()
            }
        }, modifier = Modifier
            .fillMaxWidth()
            .height(53.dp), shape = RoundedCornerShape(27.dp), color = if(isEnabled){mainGreen}else{ Color.White}, border = BorderStroke(width = if(isEnabled){0.dp}else{1.dp}, color = mainGreen)) {

            // Colours invert with isEnabled. Enabled gives a green fill, no border and white text.
            // Disabled gives a white fill, a 1dp green border and green text.
            Column(modifier = Modifier.fillMaxSize(),verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start) {

                Text(text = context.resources.getString(R.string.sendButton_2), modifier = Modifier.fillMaxWidth(),color=if(isEnabled){Color.White}else{ mainGreen}, textAlign = TextAlign.Center)

            }
        }

    }
}


// 0 is the shown date, 1 the description, 2 day, 3 month, 4 year, 5 the image model
val InsertDataSaver: Saver<InsertDataState, List<Any?>> = Saver(
    save = InsertDataSave,
    restore = InsertDataRestore
)


@Composable
fun rememberInsertDataState(model : ImagePost) : InsertDataState {
    // Restoring uses the saved values in list order (date, description, day, month, year, model);
    // the model comes back as a saved copy, not as the reference given here.
    return rememberSaveable(
        saver = InsertDataSaver
        ) {
        // rememberSaveable is called without keys, so a later call with a different model does not
        // replace the state already remembered or restored.
        InsertDataState(model = model)
    }
}


/**
 * Whether the camera permission is held; the path "i" takes its image through the camera.
 */
fun isPermissionGranted(path: String, context: Context): Boolean =
    ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

@Composable
fun PreviewMy(){
}
