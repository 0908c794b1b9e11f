/*
 * Builds the insert-data card by gathering the state's current bitmap and the callbacks for
 * finishing, picking an image and counting, then handing them to InsertDataCardForImage. The
 * public insertDataSurfaceContent creates a new InsertDataContent on every call and invokes it
 * immediately.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.dallatix.algawarning.dataSource.PostViewModel
import java.util.Date

/**
 * The public entry point applies !! to path before construction, so a null path throws
 * NullPointerException there.
 */
private class InsertDataContent(
    private val state: InsertDataState,
    private val path: String,
    private val viewModel: PostViewModel?,
    private val finish: () -> Unit,
    private val minDate: Date?,
    private val numberState: MutableState<Int>,
    private val clicked: ((String) -> Unit) -> Unit,
) {
    @Composable
    operator fun invoke() {
        val bitmap = state.bitmapToShow.value
        // Keyed on finish, so the same ExitWrapper survives recompositions until a different
        // finish lambda arrives.
        val onFinish = remember(finish) { ExitWrapper(finish) }
        // Not remembered, so a new ClickedAction is built on each recomposition; when run, it
        // hands clicked a callback that passes the resulting string to sendImage.
        val getImageAction = ClickedAction {
            clicked {
                state.sendImage(it)
            }
        }
        // Each call adds one to numberState, for example turning 3 into 4.
        val incrementNumber = remember(numberState) { { numberState.value = numberState.value + 1 } }
        // The final argument is true only when a bitmap is present.
        InsertDataCardForImage(
            bitmap,
            state,
            path,
            viewModel,
            onFinish,
            getImageAction,
            minDate,
            incrementNumber,
            state.bitmapToShow.value != null
        )
    }
}

/**
 * The content of insertData's card: the image, the date, the description and the send button.
 */
@Composable
fun insertDataSurfaceContent(
    state: InsertDataState,
    path: String?,
    viewModel: PostViewModel?,
    finish: () -> Unit,
    minDate: Date?,
    numberState: MutableState<Int>,
    clicked: ((String) -> Unit) -> Unit
) = InsertDataContent(state, path!!, viewModel, finish, minDate, numberState, clicked)()
