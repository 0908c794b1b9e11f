/*
 * Wraps the Accompanist fine-location permission state so Compose code can read whether it is
 * granted and start the system request. ManageState must run in composition before
 * LaunchPermissionRequest is called, because it fills permissionState, which the request
 * dereferences with !!.
 */
package com.dallatix.algawarning.compose.effectHandlers

import android.Manifest
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberPermissionState
import kotlinx.coroutines.CoroutineScope

class PermissionState(val LocationPermission:MutableState<Boolean> = mutableStateOf(false)) {
    @OptIn(ExperimentalPermissionsApi::class)
    var permissionState:com.google.accompanist.permissions.PermissionState? = null
    @OptIn(ExperimentalPermissionsApi::class)
    @Composable
    fun ManageState(){
        permissionState = rememberPermissionState(permission = Manifest.permission.ACCESS_FINE_LOCATION)
        // Re-run on every composition of ManageState, so LocationPermission mirrors the current
        // grant.
        LocationPermission.value = permissionState!!.hasPermission
    }
    @OptIn(ExperimentalPermissionsApi::class)
    fun LaunchPermissionRequest(scope: CoroutineScope){
        permissionState!!.launchPermissionRequest()
    }
}
