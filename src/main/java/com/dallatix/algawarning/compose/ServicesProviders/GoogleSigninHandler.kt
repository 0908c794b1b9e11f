/*
 * Wraps Google Sign-In: tryToSign opens the sign-in screen through the caller's launcher,
 * getLastSignedMail reads the cached account's email, and Logout revokes access and resets the
 * stored login state through PreferencesHandler.
 */
package com.dallatix.algawarning.compose.ServicesProviders

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

object GoogleSigninHandler {


    fun tryToSign(launcher: ActivityResultLauncher<Intent>, context: Context) {
        val gsoOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
            .requestEmail()
            .build()
        val mGoogle = GoogleSignIn.getClient(context, gsoOptions)

        // The sign-in result arrives in the launcher's callback, not here.
        launcher.launch(mGoogle.signInIntent)
    }

    /**
     * Needs an earlier sign-in; returns an empty string when that account has no email.
     */
    fun getLastSignedMail(context: Context): String {
        val user = GoogleSignIn.getLastSignedInAccount(context)
        return if (user!!.email != null) {
            user.email!!
        }else{
            ""
        }


    }

    fun Logout(context: Context) {
        val gsoOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        val mGoogle = GoogleSignIn.getClient(context, gsoOptions)
        mGoogle.revokeAccess()

        PreferencesHandler.logout(context)
    }
}
