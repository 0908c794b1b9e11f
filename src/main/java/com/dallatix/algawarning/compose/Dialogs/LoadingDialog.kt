/*
 * Shows LoadingCard in a dialog that ignores every dismiss request.
 */
package com.dallatix.algawarning.compose.Dialogs

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.Dialog

@Composable
fun LoadingDialog(){
    Dialog(onDismissRequest = { }) {
        LoadingCard()
    }
}
