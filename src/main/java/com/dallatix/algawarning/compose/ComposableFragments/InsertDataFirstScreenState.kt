/*
 * Holds the state behind a first data-entry screen (place, date and description), kept in Compose
 * MutableState values and copied into a PostViewModel. Init must run inside composition first: it
 * gets the fine-location permission state, builds the location-disabled dialog and the date
 * picker, and starts an effect that looks up the location once permission, a pending-request flag
 * and GeoHandler's active flag all hold. launchUpdate turns the next GeoHandler fix into an
 * address on an IO coroutine. The lateinit fields are set only by Init, so LocationClick,
 * requestDate and requestLocationPermission depend on it having run.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import android.Manifest
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.DatePickerDialog.OnDateSetListener
import android.content.Context
import android.content.Intent
import android.location.Geocoder
import android.net.Uri
import android.provider.Settings
import android.widget.DatePicker
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.dallatix.algawarning.R
import com.dallatix.algawarning.compose.ServicesProviders.ActivityProvider
import com.dallatix.algawarning.compose.ServicesProviders.GeoHandler
import com.dallatix.algawarning.dataSource.PostViewModel
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.rememberPermissionState
import java.util.Calendar
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * myDay, myMonth and myYear feed the date picker; myMonth is zero-based as Calendar and DatePicker
 * use it, while the date text shows it plus one.
 */
class InsertDataFirstScreenState(
    var model: PostViewModel,
    var myDay : Int = 0,
    var myMonth : Int = 0,
    var myYear : Int = 0,
    var location : MutableState<String> = mutableStateOf(""),
    var date : MutableState<String> = mutableStateOf(""),
    var isRequestedUpdate: MutableState<Boolean> = mutableStateOf(false),
    var description:MutableState<String> = mutableStateOf(""),
    var actualState : MutableState<Int> = mutableStateOf(NO_ERROR)
) {

    /**
     * Codes for actualState; of these, only NO_ERROR is used in this class, as its default.
     */
    companion object {
        val NO_ERROR = 0
        val LOCATION_NOT_AVAILABLE = 1
        val IMPOSSIBLE_PROCEED = 2
    }

    /**
     * Reassigned on every composition of Init.
     */
    lateinit var pemissionState: PermissionState

    // This is the object that will allow us to show the date picker dialog
    lateinit var dialog: DatePickerDialog

    /**
     * Built once in Init's DisposableEffect, shown by LocationClick when GeoHandler is inactive,
     * and dismissed by the LaunchedEffect once a lookup starts.
     */
    lateinit var dialogForError: AlertDialog


    @Composable
    fun Init(error: () -> Unit) {
        val lifecycleOwner = LocalLifecycleOwner.current
        pemissionState = rememberPermissionState(permission = Manifest.permission.ACCESS_FINE_LOCATION)


        DisposableEffect(Unit) {
            // Every ActivityProvider.activity!! here throws if no activity is set.
            val builder = AlertDialog.Builder(ActivityProvider.activity!!)
            builder.setMessage(ActivityProvider.activity!!.resources.getString(R.string.locationDisabled_popup_MainText))
                .setPositiveButton(ActivityProvider.activity!!.resources.getString(R.string.locationDisabled_popup_openSettings)) { dialog, id ->
                    try {
                        // Raising the flag before leaving for settings lets the LaunchedEffect
                        // below start the lookup once GeoHandler reports active again.
                        isRequestedUpdate.value = true
                        val viewIntent = Intent(
                            "android.settings.LOCATION_SOURCE_SETTINGS"
                        )
                        ActivityProvider.activity!!.startActivity(viewIntent)
                    } catch (ex: Exception) {
                    }
                }
                .setNegativeButton(ActivityProvider.activity!!.resources.getString(R.string.locationDisabled_popup_ignore)) { dialogInterface, i ->
                    try {
                        dialogInterface.dismiss()
                    } catch (e: Exception) {
                    }
                }

            dialogForError = builder.create()

            // Only ON_CREATE does anything: it starts GeoHandler.
            val observer = LifecycleEventObserver { source, event ->
                if (isRequestedUpdate.value && event == Lifecycle.Event.ON_RESUME) {
                }
                if (event == Lifecycle.Event.ON_CREATE) {
                    GeoHandler.init()
                }
            }
            lifecycleOwner.lifecycle.addObserver(observer)

            // Declaring a Calendar to get the Year, Month and Day
            if (model.date =="") {
                val myCalendar: Calendar = Calendar.getInstance()
                // With DAY_OF_MONTH 5 and MONTH 2, model.date becomes "5/3/" followed by the year.
                myDay = myCalendar[Calendar.DAY_OF_MONTH]
                myMonth = myCalendar[Calendar.MONTH]
                myYear = myCalendar[Calendar.YEAR]
                model.date = "${myDay}/${myMonth + 1}/${myYear}"
                date.value = model.date
            } else {
                // A date already held has the same "d/M/yyyy" form, so the picker opens on it.
                val (day, month, year) = model.date.split("/").map { it.toInt() }
                // Subtracting one turns "5/3/..." back into the zero-based month 2; text not in
                // this form makes toInt or the destructuring throw.
                myDay = day; myMonth = month - 1; myYear = year
            }

            // Creating a Date Picker Dialog
            // myYear ,myMonth,and, myDay, I passed them above.
            val myDateListener =
                OnDateSetListener { view: DatePicker?, year: Int, month: Int, dayOfMonth: Int ->
                    myYear = year
                    myMonth = month
                    myDay = dayOfMonth
                    // Same format as above, so the split in the else branch can read it back.
                    model.date = "${myDay}/${myMonth + 1}/${myYear}"
                    date.value = model.date
                }
            dialog = DatePickerDialog(
                ActivityProvider.activity!!,
                myDateListener,
                myYear,
                myMonth,
                myDay
            )

            // Setting the maximum date
            // Capping at the moment the effect runs keeps future dates out of the picker.
            dialog.datePicker.maxDate = Calendar.getInstance().time.time

            onDispose {
                // Removing the observer stops it outliving this composition.
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }

        // remember keeps the same GeoHandler.isActive state object across recompositions; reading
        // its value as a key restarts the effect when it flips.
        val isGeoHandlerActive: MutableState<Boolean> = remember { GeoHandler.isActive }

        // requestLocation Automatically
        LaunchedEffect(
            pemissionState.hasPermission,
            isRequestedUpdate.value,
            isGeoHandlerActive.value
        ) {
            // If any of the three is false the effect does nothing until one of its keys changes.
            if (pemissionState.hasPermission && isRequestedUpdate.value && isGeoHandlerActive.value) {
                if (dialogForError.isShowing) {
                    dialogForError.dismiss()
                }
                launchUpdate(error)
            }
        }
    }


    private fun launchUpdate(error: () -> Unit) {
        System.out.println()
        // The callback disposes GeoHandler and clears the request flag so the effect does not
        // relaunch, then reverse-geocodes the fix off the main thread; any exception, including a
        // null result through !! or an empty list through [0], reaches the handler and calls
        // error.
        GeoHandler.callback = {
            GeoHandler.dispose()
            isRequestedUpdate.value = false
            CoroutineScope(Dispatchers.IO).launch(
                object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
                    CoroutineExceptionHandler {
                    override fun handleException(
                        context: CoroutineContext,
                        exception: Throwable
                    ) {
                        error()
                    }
                }
            ) {
                // At most one result is asked for, and only its first address line is kept.
                val myAddress =
                    Geocoder(ActivityProvider.activity!!)
                        .getFromLocation(it.latitude.toDouble(), it.longitude.toDouble(), 1)
                location.value = myAddress!![0].getAddressLine(0)
                model.address = location.value
                model.latitude = it.latitude
                model.longitude = it.longitude

            }
        }
        GeoHandler.init()
    }

    /**
     * Manual edits update both the shown text and the model's address.
     */
    fun onLocationChange(newLocation:String) {
        location.value = newLocation
        model.address = newLocation
    }

    /**
     * Whitespace-only text counts as blank, so it shows the generic error toast instead of calling
     * resultOk.
     */
    fun trytoProceed(context:Context,resultOk:() ->Unit) {
        if (location.value.isBlank()) {
            Toast.makeText(
                context,
                context.resources.getString(R.string.generic_error_message), Toast.LENGTH_LONG
            )
                .show()
        } else {
          resultOk()
        }
    }

    /**
     * Binds what the screen holds (place, date and description) to the post model.
     */
    fun blindToPost() {
        model.address = location.value
        model.date = date.value
        model.description = description.value
    }

    fun requestDate(){
        // Needs Init to have created dialog; the picker opens on the last chosen or initial date.
        dialog.show()
    }

    fun LocationClick() {
        // With the flag raised, a later permission grant or GeoHandler activation changes a
        // LaunchedEffect key and starts the lookup without another click; if both already hold,
        // the flag change alone starts it.
        isRequestedUpdate.value = true
        // Request Permission
        if (!pemissionState.hasPermission) {
            requestLocationPermission()
        } else if (!GeoHandler.isActive.value) {
            // Permission is held but location is off, so the dialog offers the location settings.
            dialogForError.show()
        }
    }

    fun requestLocationPermission() {

        // The system prompt is offered until it has been refused for good: once asked, without
        // permission and without a rationale flag, the user is sent to this app's details page.
        if (pemissionState.hasPermission || pemissionState.shouldShowRationale || !pemissionState.permissionRequested) {
            pemissionState.launchPermissionRequest()
        } else {
            val intent = Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            ).apply {
                this.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // A "package" URI with this app's name opens its own details page, where the
                // permission can be granted by hand.
                data = Uri.fromParts("package", ActivityProvider.activity!!.packageName, null)
            }
            ActivityProvider.activity!!.startActivity(intent)
        }

    }

}
