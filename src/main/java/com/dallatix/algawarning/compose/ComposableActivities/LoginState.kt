/*
 * Holds the Compose state of a login screen: entered credentials, an error text with a repeat
 * counter, and a password-visibility flag. Init must run inside composition first, because it
 * stores the context and creates the activity-result launcher that launchGoogleSignIn uses.
 * trySignInWithMailAndPassword checks the fields and then connectivity. When offline,
 * checkConnection registers a connectivity broadcast receiver, which marks the state online once a
 * network appears. The registred flag is shared by every path that registers or unregisters that
 * receiver.
 */
package com.dallatix.algawarning.compose.ComposableActivities

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.dallatix.algawarning.compose.ServicesProviders.GoogleSigninHandler
import com.dallatix.algawarning.compose.ServicesProviders.PreferencesHandler
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

class LoginState(var email: MutableState<String> = mutableStateOf(""), var password: MutableState<String> = mutableStateOf(""), var errorRepeatCount : MutableState<Int> = mutableStateOf(0), var errorMessage : MutableState<String> = mutableStateOf(""), var passwordVisible: MutableState<Boolean> = mutableStateOf(false)) {
    /**
     * Set by Init or trySignInWithMailAndPassword; checkConnection and the receiver read it, so
     * one of those must run first or the lateinit access throws.
     */
    lateinit var cont : Context
    /**
     * True only while callback is registered on cont; it keeps registration to at most one and
     * guards every unregister call.
     */
    var registred = false;
    var online = false
    lateinit var account: GoogleSignInAccount
    var signing: GoogleSignInOptions? = null
    var launcher: ActivityResultLauncher<Intent>? = null
    val callback = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {

            // Marks the state online when a network becomes active; the receiver itself stays
            // registered until a later Init call or until the screen is left.
            if(checkConnection(cont))
            {
                errorMessage.value = "Online"
                online = true
            }
        }
    }

    @Composable
    fun Init(context : Context, finished : () -> Unit)
    {
        // The receiver is unregistered from the old context before cont is replaced, because it
        // must be unregistered from the same context it was registered with.
        if(online && registred)
        {
            cont.unregisterReceiver(callback)
            registred = false
        }
        cont = context;
        // Leaving the screen unregisters a receiver still waiting for a network.
        DisposableEffect(Unit) {
            onDispose { if (registred) { cont.unregisterReceiver(callback); registred = false } }
        }

        // The launcher is remembered across recompositions; only a RESULT_OK result saves the
        // account to preferences and then calls finished, so a cancelled sign-in changes nothing.
        launcher = rememberLauncherForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            if (it.resultCode == Activity.RESULT_OK) {
                val task = GoogleSignIn.getSignedInAccountFromIntent(it.data)
                PreferencesHandler.addGoogleSigninInfo(task.result, context);
                finished()
            }
        }

    }

    fun trySignInWithMailAndPassword(context: Context) {
        // cont is assigned first because checkConnection registers the receiver on this.cont when
        // there is no network.
        this.cont = context
        if (email.value.isBlank() || password.value.isBlank()) {


            // Setting the same text again would not change the state, so a repeated error
            // increments errorRepeatCount instead.
            if (errorMessage.value != "Credenziali non inserite correttamente")
                errorMessage.value = "Credenziali non inserite correttamente"
            else {
                errorRepeatCount.value++
            }
            return
        }
        else if(!checkConnection(context))
        {
            online = false
            if(errorMessage.value != "Offline") {
                errorMessage.value = "Offline"
            }
            else {
                errorRepeatCount.value += 1
            }
            errorMessage.value = "Offline"
            return
        }

    }

    /**
     * Any non-null active network counts as connected; when there is none, this call also
     * registers the receiver as a side effect, only once until it is unregistered.
     */
    fun checkConnection(context : Context): Boolean {
        val connectivityManager =
            context.getSystemService(
                Context.CONNECTIVITY_SERVICE
            ) as ConnectivityManager

        val networkInfo: NetworkInfo? = connectivityManager.getActiveNetworkInfo()
        if (networkInfo != null)
            return true;
        else
        {
            if(!registred) {
                this.cont.registerReceiver(callback, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                registred = true
            }
            return false;
        }
    }

    fun launchGoogleSignIn()
    {
        // Requires Init to have run, since launcher is only created there and the non-null
        // assertion throws otherwise.
        GoogleSigninHandler.tryToSign(launcher!!, cont)
    }
}
