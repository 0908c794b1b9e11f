/*
 * Lays out the map screen inside a ConstraintLayout scope: a styled GoogleMap whose markers come
 * from MapMarkers, plus a dimmed, clickable overlay with a message whenever location permission or
 * location service is missing. The constructor captures everything the layout needs, and invoke
 * draws it during composition. invoke resets the scope and creates refs and a guideline before
 * emitting children, and it reports helper changes only after all children are placed. The
 * file-level suppression is what lets it compile references to members that are not normally
 * visible from here.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.example.Alga.ComposableFragments

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.dallatix.algawarning.R
import com.dallatix.algawarning.compose.ServicesProviders.GeoHandler
import com.dallatix.algawarning.dataSource.PostViewModel
import com.google.accompanist.permissions.PermissionState
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.maps.android.compose.CameraPositionState
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MapProperties
import com.google.maps.android.compose.MapUiSettings

class MapConstraintLayoutContent internal constructor(
    private val scope: ConstraintLayoutScope,
    private val changed: Int,
    private val onHelpersChanged: () -> Unit,
    private val isToAnimate: Boolean,
    private val context: Context,
    private val permissionState: PermissionState,
    private val camerState: CameraPositionState,
    private val interactionSource: MutableInteractionSource,
    private val requestPermission: () -> Unit,
    private val dirty1: Int,
    private val positionForGuideline: MutableState<Float>,
    private val unselectedPin : BitmapDescriptor,
    private val selectedPin : BitmapDescriptor,
    private val list : List<PostViewModel?>,
    private val actual : Int,
    private val isToRefresh : Int,
    private val selectedToShow: ((PostViewModel) -> Unit),
    private val dirty : Int,
) {
    @Composable
    operator fun invoke() {
        // Captured before reset so the hash after composing the helpers can be compared with it at
        // the end.
        val helpersHashCode = scope.helpersHashCode
        scope.reset()
        val (mapSurface,permissionMessage,locationSurface) = scope.createRefs()
        // The guideline sits at a fraction of the width taken from shared state, so changing
        // positionForGuideline moves it on the next recomposition.
        scope.createGuidelineFromStart(positionForGuideline.value)
        // Scrolling follows isToAnimate, and the my-location layer is shown only while permission
        // is granted; zoom gestures stay on but are limited to a minimum zoom of 1.
        GoogleMap(
             modifier = Modifier
                 .fillMaxSize(),
            cameraPositionState = camerState,
            uiSettings = MapUiSettings(zoomControlsEnabled = false,
                zoomGesturesEnabled = true,
                scrollGesturesEnabled = isToAnimate,
                tiltGesturesEnabled = false,
                rotationGesturesEnabled = false,
                compassEnabled = false,
                mapToolbarEnabled = false,
                myLocationButtonEnabled = false
                ),
            properties = MapProperties(isBuildingEnabled = false,
                mapStyleOptions =
            MapStyleOptions.loadRawResourceStyle(context, R.raw.map),
                isMyLocationEnabled = permissionState.hasPermission,
                minZoomPreference = 1.0f),
            content = { MapMarkers(unselectedPin,selectedPin,list,actual,isToRefresh,selectedToShow,dirty ) }
        )
        // Remembered once and read through delegation, so a change in GeoHandler.isActive triggers
        // recomposition.
        val isLocationActive by remember { GeoHandler.isActive }
        // Permission is checked first: with no permission the permission text wins even if
        // location is also off, and with permission but location off it becomes
        // geoLocation_disabled.
        val message = when {
            !permissionState.hasPermission -> context.resources.getString(R.string.location_permission_denied)
            !isLocationActive -> {
                context.resources.getString(R.string.geoLocation_disabled)
            }
            else -> ""
        }
        // Uses the same two conditions as the message, so the overlay never appears with an empty
        // text.
        if (!permissionState.hasPermission || !isLocationActive) {
            // The half-transparent black surface is placed with mapOverlayConstraints, and tapping
            // it calls requestPermission with no ripple.
            Surface(modifier = with(scope) { Modifier.constrainAs(mapSurface, mapOverlayConstraints()) }
                .alpha(0.5f)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick =  remember(requestPermission){requestPermission}
                ),
                color = Color.Black,
                content = {}
                )
            Text(
                text = message,
                modifier = with(scope) { Modifier
                    .constrainAs(permissionMessage,mapMessageConstraints()) },
                color = Color.White,
                textAlign = TextAlign.Center
            )
        }

        // If creating the guideline and refs changed the helpers, the callback lets the owner of
        // the layout react.
        if (scope.helpersHashCode != helpersHashCode) {
            onHelpersChanged.invoke()
        }
    }
}
