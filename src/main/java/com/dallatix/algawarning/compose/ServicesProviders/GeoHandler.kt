/*
 * Keeps one shared location state: a fused-provider subscription sends fixes to the single
 * locationCallback, which stores the newest as point and passes it to callback. init replaces any
 * existing subscription, and dispose removes it and clears callback. Separately, initController
 * polls on an IO scope whether device location is switched on and publishes the answer through
 * isActive, until disposeController stops it.
 */
package com.dallatix.algawarning.compose.ServicesProviders

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Every provider call goes through ActivityProvider.activity, so init and dispose work only while
 * that activity is current.
 */
object GeoHandler {
    /**
     * Receives the newest Location of each batch; set it before init to get fixes, and dispose
     * nulls it.
     */
    var callback: ((location: Location) -> Unit)? = null
    /**
     * Lets init unregister locationCallback first, so it is never registered twice.
     */
    var isAdded: Boolean = false
    var point: LatLng? = null
    /**
     * Compose state, so UI reading it recomposes when polling changes it.
     */
    var isActive: MutableState<Boolean> = mutableStateOf(false)
    var job: CoroutineScope = CoroutineScope(Dispatchers.IO)
    var hasPermission: Boolean = false
    suspend fun checkIfIsEnabled(context: Context): Boolean {
        // On API 28+ LocationManager reports the switch directly; older versions read the secure
        // LOCATION_MODE setting, treated as off when absent.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lm: LocationManager =
                context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            lm.isLocationEnabled
        } else {
            val mode: Int = Settings.Secure.getInt(
                context.contentResolver,
                Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF
            )
            mode != Settings.Secure.LOCATION_MODE_OFF
        }
    }

    val locationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(results: LocationResult) {
            super.onLocationResult(results)
            // A batch may hold several fixes; only the last is used, e.g. of three locations the
            // third becomes point.
            point = LatLng(results.locations[results.locations.size-1].latitude,results.locations[results.locations.size-1].longitude)
            callback?.invoke(results.locations[results.locations.size-1])
        }
    }

    fun init() {
        if (isAdded) {
            ActivityProvider.activity!!.locationProvider.removeLocationUpdates(
                locationCallback
            )
        }
        // Asks for updates about every 5 s, accepts them as often as every 1 s, and sets no
        // minimum distance, so a still device keeps getting fixes.
        val request = LocationRequest().apply {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            interval = 5000//Intervalo entre actualizaciones en milisegundos
            fastestInterval = 1000//Intervalo mas rapido al que se puede recibir una actualizacion.
            smallestDisplacement = 0f
        }
        ActivityProvider.activity!!.locationProvider.requestLocationUpdates(
            request,
            locationCallback,
            ActivityProvider.activity!!.mainLooper
        )
        isAdded = true
    }

    fun dispose() {
        ActivityProvider.activity!!.locationProvider.removeLocationUpdates(
            locationCallback
        )
        callback = null
        isAdded = false
    }

    fun initController(){
        // Polls whether location services are enabled every 700 ms
        job.launch {
            // Checks once before the loop, so isActive is set before the first 700 ms wait.
            isActive.value = checkIfIsEnabled(ActivityProvider.activity!!)
            delay(700L)
            while (true){
                println()
                isActive.value = checkIfIsEnabled(ActivityProvider.activity!!)
                delay(700L)
            }
        }
    }
    fun disposeController() {
        // Cancelling the scope ends the polling loop at its next delay; the next initController
        // polls on a new one.
        job.cancel()
        job = CoroutineScope(Dispatchers.IO)
    }
}
