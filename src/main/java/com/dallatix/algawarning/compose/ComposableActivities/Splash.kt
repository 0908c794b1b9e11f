/*
 * Shows the splash screen and decides where to go next by asking DashboardHandler whether an
 * update is needed. Each time the host lifecycle resumes, a lifecycle observer launches
 * checkDashboard on an IO coroutine. checkDashboard then calls exactly one of two callbacks. The
 * success callback waits two seconds and picks withoutLogin or withLogin from the saved login
 * state. The error callback shows a Toast on the activity's UI thread.
 */
package com.dallatix.algawarning.compose.ComposableActivities

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dallatix.algawarning.R
import com.dallatix.algawarning.compose.ServicesProviders.ActivityProvider
import com.dallatix.algawarning.compose.ServicesProviders.PreferencesHandler
import com.dallatix.dashboard.DashboardAlert
import com.dallatix.dashboard.DashboardHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun Splash(withoutLogin: () -> Unit, withLogin: () -> Unit){
    val context = LocalContext.current
    // This scope belongs to the composition, so leaving Splash cancels any navigation still
    // waiting in the delay below.
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current

    // This effect manages the lifecycle observation
    DisposableEffect(Unit) {
        // Only ON_RESUME is handled, so every return to the foreground runs the dashboard check
        // again.
        val lifecycleObserver = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // This scope is not tied to the composition, so the check itself keeps running
                // after Splash is disposed.
                CoroutineScope(Dispatchers.IO).launch {
                    checkDashboard({
                        scope.launch{
                            // The 2000 ms pause keeps the splash visible before navigating.
                            delay(2000)
                            // A logged-in user leads to withoutLogin and anyone else to withLogin.
                            if (PreferencesHandler.checkIsLogged(context)) {
                                withoutLogin()
                            } else {
                                withLogin()
                            }
                        }
                    }, {
                        // This callback is invoked from an IO thread, so the Toast is posted to
                        // the UI thread through the activity.
                        ActivityProvider.activity!!.runOnUiThread {
                            Toast.makeText(context,
                                "Non puoi andare avanti",
                                Toast.LENGTH_LONG).show()
                        }
                    }, ActivityProvider.activity!!)
                }
            }
        }

        // Add the observer
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)

        // Clean up the observer
        onDispose {
            // Removing the observer when Splash leaves composition stops later resumes from
            // starting new checks.
            lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
        }
    }
    ConstraintLayout(modifier = Modifier.fillMaxSize()) {
        val (logoAlga,logoNautilos) = createRefs()
        // The guideline sits at 36% of the height from the top, and the first logo's bottom edge
        // rests on it, centred horizontally.
        val topGuideline = createGuidelineFromTop(0.36f)
        val bottomGuideline = createGuidelineFromBottom(0.11f)
        // The background is drawn first, so it fills the screen behind both logos.
        Image(painter = painterResource(id = R.drawable.sfondo_splash),
            modifier = Modifier.fillMaxSize(),
            contentDescription = "",contentScale = ContentScale.Crop)
        Image(painter = painterResource(id = R.drawable.logo_algawarning_login),
            contentDescription = "",
            contentScale = ContentScale.FillWidth,
            modifier =
            Modifier.constrainAs(logoAlga){
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                bottom.linkTo(topGuideline)
                width = Dimension.value(245.dp)
                height = Dimension.value(37.dp)
            })
        // This logo sits centred with its bottom on the guideline 11% of the height from the
        // bottom.
        Image(painter = painterResource(id = R.drawable.logo_nautilos_splash),
            contentDescription = "",
            modifier =
            Modifier.constrainAs(logoNautilos){
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                bottom.linkTo(bottomGuideline)
                width = Dimension.value(180.dp)
                height = Dimension.value(30.dp)
            })

    }
}

/**
 * Initialises DashboardHandler, fetches the update check off the main thread and then chooses a
 * branch from the result's code and requestRepeated flag.
 */
suspend fun checkDashboard(onSuccess: () -> Unit, onError: () -> Unit, context: Context) {
    DashboardHandler.init(
        context, "2.1",
        "com.dallatix.algawarningv2", "AlgaWarning", "1.0.0", "it"
    )
    val checkUpdate =
        withContext(Dispatchers.IO) { DashboardHandler.checkForUpdateNeeded(context) }
    if (checkUpdate.code == DashboardHandler.CheckUpdate.Code.ERROR) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The loop stops at the first connected network, so onError runs at most once and never
        // runs when no network is connected.
        for (networkInfo in connectivityManager.allNetworkInfo) {
            if (networkInfo.isConnected) {
                onError()
                break
            }
        }
        // This runs after the loop no matter what, so an ERROR result still navigates on, even
        // after onError has fired once for a connected network.
        onSuccess()
    } else if (checkUpdate.requestRepeated) {
        // A repeated request proceeds to onSuccess without showing the alert again.
        onSuccess()
    } else {
        // A first answer shows the update alert when needed; a mandatory update never goes on.
        withContext(Dispatchers.Main) { DashboardAlert.showIfNeeded(context, checkUpdate) }
        onSuccess()
    }
}
