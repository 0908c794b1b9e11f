/*
 * Hosts the Compose tree: onCreate registers the activity with the shared service objects, then
 * sets a themed full-screen Surface that builds the typography and hands the activity to
 * MainNavigator. What onCreate starts through GeoHandler and ConnectionController is released in
 * onDestroy, so those calls stay paired across the activity's lifecycle.
 */
package com.dallatix.algawarning.activity

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.dallatix.algawarning.R
import com.dallatix.algawarning.compose.ComposableActivities.MainNavigator
import com.dallatix.algawarning.compose.ServicesProviders.ActivityProvider
import com.dallatix.algawarning.compose.ServicesProviders.ConnectionController
import com.dallatix.algawarning.compose.ServicesProviders.FilesProvider
import com.dallatix.algawarning.compose.ServicesProviders.GeoHandler
import com.dallatix.algawarning.compose.ui.theme.FinalStateTestTheme
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices

class MainActivity : ComponentActivity() {
    /**
     * Assigned in onCreate from Play services; reading it before onCreate runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var locationProvider: FusedLocationProviderClient
    /**
     * Set only when InitFonts composes, during the first composition after setContent, so any
     * earlier read throws UninitializedPropertyAccessException.
     */
    lateinit var typography: Typography
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The reference is stored before any init call, so it is already in place when init and
        // the later service setups run.
        ActivityProvider.activity = this
        ActivityProvider.init(this)
        GeoHandler.initController()
        locationProvider = LocationServices.getFusedLocationProviderClient(this)
        ConnectionController.create(this)
        FilesProvider.init()

        setContent {
            FinalStateTestTheme() {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colors.background
                ) {

                    // Runs before MainNavigator in the same composition, so typography is assigned
                    // before the navigator's content first composes.
                    InitFonts()
                    // Inside these lambdas this is the MainActivity itself, since the setContent
                    // and Surface content lambdas have no receiver.
                    MainNavigator(component = this)

                }
            }
        }

    }


    /**
     * Builds one font family from three bundled files keyed by weight, so each style's weight
     * picks its file: Bold styles use segoeuib, SemiBold ones seguisb, and h5 uses segoeui.
     */
    @Composable
    fun InitFonts() {
        val segoeUiFontFamily = FontFamily(
            Font(R.font.segoeuib, FontWeight.Bold),
            Font(R.font.seguisb, FontWeight.SemiBold),
            Font(R.font.segoeui, FontWeight.Normal)
        )
        // Only h1 fixes a colour; the other styles leave colour unspecified, so Text draws them in
        // the surrounding content colour.
        val h1 = TextStyle(
            color = Color.Black,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = segoeUiFontFamily,
        )
        val h2 = TextStyle(
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = segoeUiFontFamily,
        )
        val h3 = TextStyle(
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = segoeUiFontFamily,
        )

        val h4 = TextStyle(
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = segoeUiFontFamily,
        )
        val h5 = TextStyle(
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = segoeUiFontFamily,
        )
        val h6 = TextStyle(
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = segoeUiFontFamily,
        )
        val subtitle = TextStyle(
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = segoeUiFontFamily,
        )
        // Slots not passed here, such as body1 and button, keep the Typography defaults.
        // This is a plain field, not Compose state, so assigning it never triggers recomposition.
        // It is reassigned on every recomposition of InitFonts.
        typography = Typography(

            h1 = h1, h2 = h2, h3 = h3, h4 = h4, h5 = h5, h6 = h6, subtitle1 = subtitle
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases what onCreate set up through GeoHandler.initController and
        // ConnectionController.create.
        GeoHandler.disposeController()
        ConnectionController.dismiss()
    }
}
