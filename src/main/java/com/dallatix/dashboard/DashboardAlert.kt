/*
 * Shows a non-cancelable update dialog from a suspending call and controls when that call returns.
 * showIfNeeded resumes at once unless the code is OPTIONAL or MANDATORY. Otherwise it resumes only
 * when the Ignore button runs optionalAction, so a MANDATORY result leaves the caller suspended.
 */
package com.dallatix.dashboard

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil
import androidx.appcompat.app.AlertDialog
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object DashboardAlert {
    suspend fun showIfNeeded(
        context: Context,
        checkUpdateResult: DashboardHandler.CheckUpdate?
    ): Unit = suspendCoroutine { cont ->
        if (checkUpdateResult != null && (checkUpdateResult.code == DashboardHandler.CheckUpdate.Code.OPTIONAL || checkUpdateResult.code == DashboardHandler.CheckUpdate.Code.MANDATORY)) {
            updateAlert(
                context,
                checkUpdateResult,
                optionalAction = {
                    cont.resume(Unit)
                }
            )
        } else {
            cont.resume(Unit)
        }
    }

    private fun updateAlert(
        context: Context,
        checkUpdateResult: DashboardHandler.CheckUpdate,
        updateAction: () -> Unit = {},
        optionalAction: () -> Unit = {}
    ) {
        // Repeats the caller's code check, so a direct call with any other code shows nothing and
        // runs neither action.
        if ((checkUpdateResult.code != DashboardHandler.CheckUpdate.Code.MANDATORY) && (checkUpdateResult.code != DashboardHandler.CheckUpdate.Code.OPTIONAL)
        ) return

        var builder = AlertDialog.Builder(context, R.style.AlertDialogTheme)
            .setCancelable(false)
            .setTitle(R.string.dashboard_alert_title)
            .setMessage(
                checkUpdateResult.description.takeIf { !it.isNullOrEmpty() }
                    ?: context.getString(R.string.dashboard_alert_message)
            ).setPositiveButton(R.string.dashboard_alert_update) { _, _ -> }
        val alert = builder.create()
        // The click listener is set after showing so the dialog stays open when the button is pressed
        alert.setOnShowListener {
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                updateAction()
                // A missing or malformed link falls back to the play_store_apps string resource.
                val link =
                    if (URLUtil.isValidUrl(checkUpdateResult.link)) checkUpdateResult.link
                    else context.getString(R.string.play_store_apps)
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            }
        }
        // Only OPTIONAL gets this button, added before show(). Pressing it dismisses the dialog
        // and resumes the waiting coroutine.
        if (checkUpdateResult.code == DashboardHandler.CheckUpdate.Code.OPTIONAL) {
            alert.setButton(
                AlertDialog.BUTTON_NEGATIVE,
                context.getString(R.string.dashboard_alert_ignore)
            ) { _, _ -> optionalAction() }
        }
        alert.show()
    }
}
