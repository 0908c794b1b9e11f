/*
 * Builds a two-page flow for creating a post, a bottom bar in snackbar style, and the saving of
 * the flow's state. The first page collects the post data and a date, which goes into the shared
 * state holder before the pager moves to the second page. The second page splits that date into
 * day, month and year and passes them to the holder's insertPost, whose onChange callback sets the
 * id that is later handed to finishInsert. Back presses and the first page's exit both open a
 * confirmation dialog: its right choice calls exit and its left choice closes it. A Saver keeps
 * four of the holder's values across activity recreation.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.dallatix.algawarning.R
import com.dallatix.algawarning.compose.Dialogs.DoubleChooseDialog
import com.dallatix.algawarning.compose.ServicesProviders.ActivityProvider
import com.dallatix.algawarning.compose.Utils.CalendarProvider
import com.dallatix.algawarning.compose.ViewModels.ImagePost
import com.dallatix.algawarning.compose.ui.theme.MainGreen as mainGreen
import com.dallatix.algawarning.dataSource.PostViewModel
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.launch

@Composable
fun InsertDataForNewPost(
    online: Boolean,
    finishInsert: (String) -> Unit,
    exit: () -> Unit
){
    // The pager position is remembered across recomposition, but it is not saved in the saveable
    // state, unlike insertState.
    val pagerState = rememberPagerState()
    val scope = rememberCoroutineScope()
    // Restored through InsertDataForNewPostStateSaver, so the date and the form models survive
    // recreation.
    val insertState = rememberInsertDataForNewPostSate()
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    insertState.init()
    // A system back press opens the confirmation dialog instead of leaving the screen. It does the
    // same as the first page's exit button.
    BackHandler(
        onBack = {
            insertState.openDialog(scope, focusManager)
        }
    )
    ConstraintLayout(
        modifier = Modifier.fillMaxSize()
    ) {
        val (pager, dialog) = createRefs()
        // createGuidelineFromTop takes a fraction of the layout height, so actual.value moves the
        // line where the dialog box ends. At 0 the line is at the top, and at 1 it is at the
        // bottom.
        val anchor = createGuidelineFromTop(insertState.actual.value)
        HorizontalPager(
            count = 2,
            state = pagerState,
            modifier = Modifier.constrainAs(pager) {
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                bottom.linkTo(parent.bottom)
                top.linkTo(parent.top)
                height = Dimension.fillToConstraints
                width = Dimension.fillToConstraints
            }
        ) { page ->
            if (page == 0){
                // finish stores the chosen date before scrolling, so page 1 reads the new value
                // when it composes.
                InsertDataFirstScreen(
                    exit = { insertState.openDialog(scope, focusManager) },
                    model = insertState.modelForEditing,
                    finish = {
                       insertState.date.value = it
                        scope.launch {
                            pagerState.scrollToPage(1)
                        }
                    }
                )
            }
            else{
                // init runs before calendar is read, because calendar is nullable and the !! below
                // throws if it is still null.
                CalendarProvider.init()
                val calendar = CalendarProvider.calendar!!
                // The calendar is set to the chosen date so that DAY_OF_MONTH gives its day.
                // Date.month is zero-based (March gives 2), and Date.year counts from 1900, so
                // 1900 is added back for sendPost, which takes the full year.
                calendar.time = insertState.date.value
                // clicked shows the shared progress dialog and then starts insertPost. The finish
                // callback it receives is forwarded as onFinish. onChange writes idupdate, so
                // finishInsert reports whatever id was set last, or the initial value if onChange
                // never ran.
                insertData(
                    isOnline = online,
                    finish = { finishInsert(insertState.idupdate) },
                    clicked = { finish ->
                        ActivityProvider.dialog!!.show()
                        insertState.insertPost(
                            onFinish = { finish(it) },
                            context = context,
                            onChange = { insertState.idupdate = it },
                            day = CalendarProvider.calendar!!.get(Calendar.DAY_OF_MONTH),
                            month = insertState.date.value.month,
                            year = insertState.date.value.year + 1900
                        )
                    },
                    title = context.resources.getString(R.string.insertNewPost_secondPartTitle),
                    isToHandleBack = false,
                    path = "i",
                    model = insertState.imagepost,
                    exit = {
                        scope.launch {
                            // Going back from page 1 only scrolls to page 0. It keeps the date and
                            // models, so the form stays filled.
                            pagerState.scrollToPage(0)
                        }
                    },
                    viewModel = insertState.modelForEditing,
                    date = insertState.date.value,
                    null
                )
            }
        }
        val screenWidth = LocalConfiguration.current.screenWidthDp
        val screenHeight = LocalConfiguration.current.screenHeightDp
        // The box is one full screen tall, and its bottom edge sits on the guideline. For example,
        // at actual 0.5 only its lower half is visible, at 0 it lies entirely above the layout,
        // and at 1 it covers the screen.
        Box(
            modifier = Modifier.constrainAs(dialog){
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                bottom.linkTo(anchor)
                height = Dimension.value(screenHeight.dp)
                width = Dimension.value(screenWidth.dp)
            }
        ) {
            // state is 1 while isToShowDialog is true and 0 otherwise.
            DoubleChooseDialog(
                leftText = "",
                rightText = "",
                mainText = "",
                clickLeft = { insertState.closeDialog(scope) },
                clickRight = exit,
                state = if (insertState.isToShowDialog.value) 1 else 0
            )
        }
    }
}

@Composable
fun MySnackBar(icon: Painter, text: String) {
    val configuration = LocalConfiguration.current
    // Leaves the 50 dp bar plus a 30 dp gap at the bottom. For example, an 800 dp screen gives a
    // 720 dp spacer, so the bar spans 720 to 770 dp.
    val contentheight = configuration.screenHeightDp - 50 - 30
    val viewheight = 50
    Column (
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ){
        Spacer(modifier = Modifier.height(contentheight.dp))
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .height(viewheight.dp)
                .padding(start = 24.dp, end = 24.dp),
            shape = RoundedCornerShape(8.dp),
            color = mainGreen
        ) {
            Row(
                modifier = Modifier.fillMaxSize(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,

            ) {
                Spacer(modifier = Modifier.width(24.dp))
                Icon(
                    painter = icon,
                    contentDescription = "",
                    modifier = Modifier
                        .width(10.dp)
                        .wrapContentHeight()
                )
                Spacer(modifier = Modifier.width(24.dp))
                // Needs ActivityProvider.activity to be set, because !! throws otherwise.
                Text(text = text, fontWeight = FontWeight.Normal, style = ActivityProvider.activity!!.typography.h5)
                Spacer(modifier = Modifier.width(24.dp))
            }
        }
    }
}

/**
 * The list order in save must match the indices in restore. If the order changes, the as casts
 * throw ClassCastException on restore. Only these four values are stored, so other fields such as
 * idupdate and isToShowDialog are not carried over. Each element must be a type that the saveable
 * state registry accepts.
 */
val InsertDataForNewPostStateSaver = Saver<InsertDataForNewPostState, List<Any>>(
    save = {
        return@Saver listOf(it.actual.value, it.modelForEditing, it.imagepost, it.date.value)
    },
    restore = {
        return@Saver InsertDataForNewPostState(
            actual = mutableStateOf(it[0] as Float),
            modelForEditing = it[1] as PostViewModel,
            imagepost = it[2] as ImagePost,
            date = mutableStateOf(it[3] as Date)
        )
    }
)

/**
 * The initializer runs only when no saved state exists. After recreation, the restore lambda of
 * InsertDataForNewPostStateSaver rebuilds the object instead.
 */
@Composable
fun rememberInsertDataForNewPostSate(): InsertDataForNewPostState =
    rememberSaveable(
        saver = InsertDataForNewPostStateSaver
    ) {
        InsertDataForNewPostState()
    }
