/*
 * Builds the first step of a post-entry flow in Jetpack Compose: a header with a close button,
 * logo and title, then a rounded card holding address, date and description inputs and a send
 * button. InsertDataFirstScreen gets a saveable InsertDataFirstScreenState through
 * rememberInsertDataFirstState and passes its current values and callbacks down to
 * InsertDataFirstCard. The card renders those values and sends taps and edits back to that state.
 * The send path runs from the card's button through state.trytoProceed to the finish callback
 * wrapped by DateConfirmHandler. A local counter, raised from state.Init, drives a snackbar
 * through the Scaffold's host, and every typography lookup dereferences ActivityProvider.activity
 * with !!, so it must be non-null whenever these composables run.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Snackbar
import androidx.compose.material.SnackbarDuration
import androidx.compose.material.SnackbarHost
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.PinDrop
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.dallatix.algawarning.R
import com.dallatix.algawarning.compose.ServicesProviders.ActivityProvider
import com.dallatix.algawarning.compose.shapes.DataSelectShape
import com.dallatix.algawarning.compose.ui.theme.MainGreen
import com.dallatix.algawarning.compose.ui.theme.MainOrange
import com.dallatix.algawarning.dataSource.PostViewModel

import java.util.Date

/**
 * Hosts the whole screen. exit is wired to the close icon. finish, which takes a Date, reaches the
 * card only after DateConfirmHandler combines it with the state into a no-argument callback. Each
 * recomposition reads the current values out of state and pushes them into InsertDataFirstCard, so
 * the card holds none of the field values itself.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun InsertDataFirstScreen(
    exit: () -> Unit,
    model: PostViewModel,
    finish: (Date) -> Unit
) {
    BackHandler(
        enabled = false,
        onBack = {
            exit()
        }
    )

    // Counts the calls the state makes to the lambda given to Init. It uses plain remember, not
    // rememberSaveable, so after a configuration change it starts again at 0 and no snackbar is
    // replayed.
    var numberOfTrial by remember {
        mutableStateOf(0)
    }

    // Used to resolve the string resources shown in the title row.
    val context = LocalContext.current

    // Created once and then kept by rememberSaveable, so the same state object survives
    // recomposition and is rebuilt from saved values after the activity is recreated.
    val state = rememberInsertDataFirstState(model = model)

    // Each time the state invokes this lambda the counter rises, for example from 0 to 1, which
    // changes the LaunchedEffect key below and shows one snackbar.
    state.Init {
        numberOfTrial++
    }

    // Owns the snackbarHostState that the effect below shows snackbars on; it is remembered, so it
    // stays the same object across recompositions.
    val scaffoldState = rememberScaffoldState()

    // Relaunched whenever numberOfTrial changes, and the running coroutine is cancelled first, so
    // a new increment can cut short a snackbar that is still showing. The 0 guard keeps the first
    // composition, and any recreation, from showing a snackbar before the state has called the
    // Init lambda.
    LaunchedEffect(key1 = numberOfTrial) {
        if(numberOfTrial != 0)
            scaffoldState.snackbarHostState.showSnackbar(
                "",
                "",
                SnackbarDuration.Short
            )
    }

    // Scaffold hands scaffoldState.snackbarHostState to the host lambda from
    // InsertDataFirstScreenComposables, which is how the showSnackbar call above becomes visible.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        scaffoldState = scaffoldState,
        snackbarHost = InsertDataFirstScreenComposables.snackbarHost,
        content = {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The 59dp height minus 39dp of top padding leaves 20dp of content height, which
                // the close button and the logo fill through fillMaxHeight. With SpaceBetween, the
                // trailing 30dp spacer sits at the right edge and balances the close button, so
                // the logo lands between them.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(59.dp)
                        .padding(
                            start = 8.dp,
                            top = 39.dp,
                            end = 24.dp
                        ),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // Tapping the close icon calls exit directly, with no confirmation and no
                    // change to the state.
                    IconButton(
                        onClick = exit,
                        modifier = Modifier
                            .fillMaxHeight()
                            .wrapContentWidth(),
                        content = {
                            Icon(
                                imageVector = Icons.Default.Close,
                                contentDescription = "",
                                tint = Color.Black
                            )
                        }
                    )
                    // FillHeight scales the logo to the 20dp row height and lets its width follow
                    // the image's aspect ratio, which wrapContentWidth then adopts.
                    Image(
                        painter = painterResource(id = R.drawable.logo_algawarning_new_project),
                        contentDescription = "",
                        modifier = Modifier
                            .fillMaxHeight()
                            .wrapContentWidth(),
                        contentScale = ContentScale.FillHeight
                    )
                    Spacer(modifier = Modifier.width(30.dp))
                }
                // A fixed 110dp band with the title centred both ways.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(110.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = context.resources.getString(R.string.insertNewPost_firstPartTitle),
                        color = Color.Black,
                        style = ActivityProvider.activity!!.typography.h1
                    )
                }

                // Takes all the height left below the header and title rows, inset 23dp on the
                // sides and bottom. The card content inside scrolls, so long input stays within
                // this rounded panel.
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight()
                        .padding(
                            start = 23.dp,
                            end = 23.dp,
                            bottom = 23.dp
                        ),
                    shape = RoundedCornerShape(23.dp),
                    elevation = 2.dp,
                    content = {
                        val context = LocalContext.current

                        val myActivity = ActivityProvider.activity!!

                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .wrapContentHeight(align = Alignment.Top),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {

                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .wrapContentHeight(),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                // Pill showing the entry type with a list icon, a label and an
                                // orange info button. The Surface may grow between 59dp and 500dp,
                                // but the inner row is fixed at 59dp.
                                Surface(
                                    modifier = Modifier
                                        .padding(start = 8.dp, top = 0.dp)
                                        .wrapContentWidth()
                                        .heightIn(min = 59.dp, max = 500.dp),
                                    shape = RoundedCornerShape(21.dp),
                                    elevation = 2.dp,
                                    content = {
                                        Row(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .height(59.dp)
                                                .padding(
                                                    start = 8.dp,
                                                    top = 3.dp,
                                                    bottom = 3.dp,
                                                    end = 3.dp
                                                ),
                                            verticalAlignment = Alignment.CenterVertically,
                                            horizontalArrangement = Arrangement.Start
                                        ) {
                                            Icon(
                                                imageVector = Icons.Default.List,
                                                contentDescription = "",
                                                tint = Color.Black,
                                                modifier = Modifier
                                                    .padding(end = 0.dp)
                                                    .width(34.dp)
                                            )

                                            Text(
                                                text = context.resources.getString(R.string.insertingData_insertType_1),
                                                style = ActivityProvider.activity!!.typography.h5,
                                                modifier = Modifier
                                                    .padding(start = 15.dp, end = 0.dp)
                                                    .fillMaxWidth()
                                                    .wrapContentHeight()
                                            )

                                            Spacer(modifier = Modifier.width(15.dp))
                                            Surface(
                                                onClick = {
                                                    state.blindToPost()
                                                },
                                                modifier = Modifier
                                                    .width(53.dp)
                                                    .fillMaxHeight(),
                                                enabled = false,
                                                shape = RoundedCornerShape(21.dp),
                                                color = MainOrange,
                                                elevation = 2.dp,
                                                content = {
                                                    Column(
                                                        modifier = Modifier.fillMaxSize(),
                                                        verticalArrangement = Arrangement.Center
                                                    ) {
                                                        Icon(
                                                            imageVector = Icons.Default.Info,
                                                            contentDescription = "",
                                                            tint = Color.White,
                                                            modifier = Modifier.fillMaxWidth()
                                                        )
                                                    }
                                                }
                                            )
                                        }
                                    }
                                )
                            }

                            Spacer(modifier = Modifier.height(14.dp))

                            // Explanatory text between the type pill and the input card, indented
                            // 8dp to line up with the pill's start padding.
                            Text(
                                text = context.resources.getString(R.string.insertingData_info),
                                style = ActivityProvider.activity!!.typography.body1,
                                modifier = Modifier
                                    .padding(start = 8.dp)
                                    .fillMaxWidth(),
                                color = Color.Black
                            )

                            Spacer(modifier = Modifier.height(14.dp))

                            // The lambdas hand the taps to the state, which opens the date picker
                            // and requests the location.
                            InsertDataFirstCard(
                                dateSelect = {
                                    state.requestDate()
                                },
                                onClickLocation = {
                                    state.LocationClick()
                                },
                                onLocationValueChange = { value ->
                                    state.onLocationChange(value)
                                },
                                location = state.location.value,
                                actualDate = state.date.value,
                                description = state.description.value,
                                onDescriptionValueChange = {
                                    DescriptionSelectedHandler(state)(it)
                                },
                                finish = DateConfirmHandler(finish, state),
                                isActivated = state.location.value.isNotBlank(),
                                state = state
                            )
                        }
                    }
                )
            }
        }
    )
}

/**
 * Renders the address, date and description inputs and the send button from the values it is
 * given, and never writes those values itself. Edits and taps leave through the callbacks or, for
 * the location field and the send button, through state directly. The caller computes isActivated
 * from the location, so the button's look and behaviour follow whether a location has been
 * entered.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun InsertDataFirstCard(
    dateSelect: () -> Unit,
    onClickLocation: () -> Unit,
    state: InsertDataFirstScreenState,
    location: String,
    onLocationValueChange: (String) -> Unit,
    actualDate: String,
    description: String,
    onDescriptionValueChange: (String) -> Unit,
    finish: () -> Unit,
    isActivated: Boolean
) {

    val context = LocalContext.current

    // Starts scrolled to the top. rememberScrollState is saveable, so the scroll offset survives
    // recreation along with the screen state.
    val scrollState = rememberScrollState(0)

    // The 23dp padding comes before verticalScroll, so it frames the viewport rather than
    // scrolling with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(23.dp)
            .verticalScroll(scrollState)
    ) {

        Text(
            text = context.resources.getString(R.string.insertingData_address),
            style = ActivityProvider.activity!!.typography.subtitle1
        )

        Spacer(modifier = Modifier.height(23.dp))

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {


            // A 53dp round location button. Tapping it calls onClickLocation, which the screen
            // maps to state.LocationClick().
            Surface(
                onClick = onClickLocation,
                shape = CircleShape,
                elevation = 2.dp,
                modifier = Modifier
                    .width(53.dp)
                    .height(53.dp),
                content = {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center
                    ) {
                        Icon(
                            imageVector = Icons.Default.PinDrop,
                            contentDescription = "mylocs",
                            tint = MainGreen,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                }
            )

            Spacer(modifier = Modifier.width(10.dp))

            // Fills the width left after the 53dp button and the 10dp spacer, because earlier Row
            // children are measured first.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight(),
                shape = RoundedCornerShape(8.dp),
                elevation = 2.dp,
                content = {
                    // The typed location goes straight to the state
                    TextField(
                        value = location,
                        onValueChange = { value ->
                            state.onLocationChange(value)
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 53.dp, max = 500.dp),
                        textStyle = ActivityProvider.activity!!.typography.h5,
                        colors = TextFieldDefaults.textFieldColors(
                            backgroundColor = Color.White,
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent
                        )
                    )
                }
            )

        }

        Spacer(modifier = Modifier.height(23.dp))

        Text(
            text = context.resources.getString(R.string.insertingData_date),
            color = Color.Black,
            textAlign = TextAlign.Start,
            style = ActivityProvider.activity!!.typography.subtitle1
        )

        Spacer(modifier = Modifier.height(23.dp))

        // DataSelectShape receives the date as display text from state.date and reports taps
        // through dateSelect, which the screen routes to state.requestDate(). The shown text
        // changes only when state.date changes.
        DataSelectShape(data = actualDate, onClick = dateSelect)

        Spacer(modifier = Modifier.height(23.dp))

        Text(
            text = context.resources.getString(R.string.insertingData_description1),
            color = Color.Black,
            style = ActivityProvider.activity!!.typography.subtitle1
        )

        Spacer(modifier = Modifier.height(23.dp))

        // The description field starts 237dp tall and may grow with its text up to 500dp. Each
        // edit goes out through onDescriptionValueChange, and the field shows whatever value the
        // caller passes back.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            shape = RoundedCornerShape(8.dp),
            elevation = 2.dp,
            content = {
                TextField(
                    value = description,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 237.dp, max = 500.dp),
                    colors = TextFieldDefaults.textFieldColors(
                        backgroundColor = Color.White,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent
                    ),
                    onValueChange = onDescriptionValueChange,
                    textStyle = ActivityProvider.activity!!.typography.h5
                )
            }
        )

        Spacer(Modifier.height(30.dp))

        val myContext = LocalContext.current

        // The tap is ignored unless isActivated is true, and only then does trytoProceed receive
        // the context and the finish callback. For example, a location of "" or "   " makes
        // isActivated false, giving a white button with a 1dp green border and green text; any
        // non-blank text gives a green fill, no border and white text.
        Surface(
            onClick = {
                if(isActivated)
                    state.trytoProceed(context = myContext, resultOk = finish)
            },
            color = if(isActivated) MainGreen else Color.White,
            modifier = Modifier
                .fillMaxWidth()
                .height(53.dp),
            shape = RoundedCornerShape(27.dp),
            elevation = 0.dp,
            border = BorderStroke(if(isActivated) 0.dp else 1.dp, MainGreen),
            content = {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center
                ) {
                    // The text colour mirrors the fill, so the label stays readable in both the
                    // active and inactive looks.
                    Text(
                        text = myContext.resources.getString(R.string.sendButton_1),
                        color = if (isActivated) Color.White else MainGreen,
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Center
                    )
                }
            }
        )

    }
}

/**
 * Renders the screen with no-op exit and finish callbacks and a newly constructed PostViewModel.
 */
@Preview
@Composable
fun InsertDataFirstScreenPreview() {

    InsertDataFirstScreen(exit = {}, model = PostViewModel(), finish = {})
}

// Saves and restores the screen state across configuration changes
val InsertDataFirstScreenStateSaver = Saver<InsertDataFirstScreenState, List<Any?>>(
    save = InsertDataFirstScreenStateSave,
    restore = InsertDataFirstScreenStateRestore
)

/**
 * Returns the screen's state, building it from model only when nothing was saved; after
 * recreation, the saver's restore path supplies the state instead. No keys are passed, so a
 * different model on a later recomposition does not replace the existing state.
 */
@Composable
fun rememberInsertDataFirstState(
    model: PostViewModel
) : InsertDataFirstScreenState {
    // The Saver keeps the model, the date, its day, month and year, the location and the
    // description, and rebuilds the state from them on restore.
    return rememberSaveable(saver = InsertDataFirstScreenStateSaver) {
        // Runs only on the first composition when no saved value exists.
        InsertDataFirstScreenState(model)
    }
}
