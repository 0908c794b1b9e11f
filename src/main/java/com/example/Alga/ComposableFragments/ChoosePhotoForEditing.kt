/*
 * Shows a post's address, date and description above a horizontal pager of its images, so the user
 * can pick one. ChoosePhotoToStart builds a fixed header with a back button, then a scrolling
 * column that passes the post's image list and a remembered PagerState to myPager, which renders
 * each image as a CardItem. Because the pager and the HorizontalPagerIndicator read the same
 * PagerState, the dots follow every swipe. Each Int that CardItem reports on click is forwarded to
 * choosenPhoto, and both the header button and system back call exit.
 */
package com.example.Alga.ComposableFragments

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.dallatix.algawarning.R
import com.dallatix.algawarning.compose.ServicesProviders.ActivityProvider
import com.dallatix.algawarning.compose.ViewModels.ImagePost
import com.dallatix.algawarning.compose.shapes.CardItem
import com.dallatix.algawarning.compose.ui.theme.MainGreen
import com.dallatix.algawarning.dataSource.PostViewModel
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.HorizontalPagerIndicator
import com.google.accompanist.pager.PagerState
import com.google.accompanist.pager.rememberPagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

@OptIn(ExperimentalPagerApi::class)
@Composable
fun ChoosePhotoToStart(model: PostViewModel?, online: Boolean, choosenPhoto: (Int) -> Unit, isToAnimate: Boolean, exit: () -> Unit) {
    // Remembered so the current page survives recomposition; it is the one state object shared by
    // the pager and the dot indicator below.
    val pagerState = rememberPagerState()
    val scrollState = rememberScrollState()
    val coroutineScope = CoroutineScope(Dispatchers.IO)
    // Routes the system back gesture to the same exit callback as the header's back button.
    BackHandler(onBack = { exit() })

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(90.dp)
                .padding(start = 5.dp, end = 23.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(
                onClick = { exit() },
                modifier = Modifier
                    .wrapContentSize(),
                content = {
                    Image(
                        painter = painterResource(id = R.drawable.back_floating),
                        contentDescription = ""
                    )

                })

            Image(
                painter = painterResource(id = R.drawable.logo_algawarning_new_project),
                contentDescription = "",
                modifier = Modifier
                    .height(21.dp)
                    .wrapContentWidth()
            )

            // A third child, so SpaceBetween places the logo between the back button and this gap
            // rather than against the right edge.
            Spacer(modifier = Modifier.width(30.dp))
        }


        // Only this column scrolls, so the header row above stays in place while the text, pager
        // and dots move under it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 23.dp, end = 23.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {


                // Both model and ActivityProvider.activity must be non-null here, or the !! throws
                // NullPointerException; a null address shows as empty text.
                Text(text = model!!.address ?: "", style = ActivityProvider.activity!!.typography.h1)

                Spacer(Modifier.height(4.dp))
                // Shows only the first ten characters of date, so date must hold at least ten
                // characters or substring throws StringIndexOutOfBoundsException.
                Text(text = model.date.substring(0,10), style = ActivityProvider.activity!!.typography.h4, color = MainGreen)

                Spacer(Modifier.height(12.dp))
                Text(text = model.description ?: "", style = ActivityProvider.activity!!.typography.h5)
            }

            val screenWidthDp = LocalConfiguration.current.screenWidthDp
            Spacer(Modifier.height(30.dp))
            myPager(
                modifier = Modifier
                    .height(439.dp)
                    .fillMaxWidth(),
                list = model!!.imagePostList.toMutableStateList(),
                choosenPhoto = { choosenPhoto(it) },
                online = online,
                pagerState = pagerState
            )

            Spacer(Modifier.height(61.dp))

            // Draws one dot per pager page from the shared pagerState, with the active page in
            // full MainGreen and the others at 60% alpha.
            HorizontalPagerIndicator(
                pagerState = pagerState,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally),
                activeColor = MainGreen,
                inactiveColor = MainGreen.copy(0.6f),

                indicatorWidth = 8.dp,
                indicatorHeight = 8.dp
            )

            Spacer(Modifier.height(45.dp))
        }

    }

    // Scrolls back to the first photo after a short delay
    LaunchedEffect(isToAnimate) {
        delay(100)
        // The effect restarts each time isToAnimate changes; after the delay, a change to false
        // does nothing and only true scrolls.
        if (isToAnimate)
            pagerState.animateScrollToPage(0)
    }
}

/**
 * Renders one CardItem per ImagePost and forwards each card's click value to choosenPhoto; the
 * page count is read from the list, so it tracks the list's size on each recomposition.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
fun myPager(modifier: Modifier, list: SnapshotStateList<ImagePost>,choosenPhoto: (Int) -> Unit, online: Boolean, pagerState: PagerState){

    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    HorizontalPager(
        count = list.size,
        modifier = modifier,
        state = pagerState,
        itemSpacing = 20.dp,
        contentPadding = PaddingValues(
            start = (screenWidthDp - 285).div(2).dp,
            end = (screenWidthDp - 285).div(2).dp
        )
    ) { page ->
        CardItem(model = list[page], online = online, onClick = { choosenPhoto(it) }, index = page)
    }
}
