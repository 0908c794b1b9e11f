/*
 * Stores login and permission flags in two private SharedPreferences files, LoginState and
 * permissionState. Google sign-in writes isLogged true with the account id and typeLogin 1; logout
 * empties the file except for isLogged false, and checkIsLogged reads that flag with a default of
 * false.
 */
package com.dallatix.algawarning.compose.ServicesProviders

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

object PreferencesHandler {


    fun addGoogleSigninInfo(account: GoogleSignInAccount, context: Context) {
        val preferences = context.getSharedPreferences("LoginState", Context.MODE_PRIVATE).edit()
        // Clearing first drops any id or type left from an earlier login.
        preferences.clear()
        preferences.putBoolean("isLogged", true)
        preferences.putInt("typeLogin", 1)
        preferences.putString("id", account.id)
        // commit writes synchronously, so the state is stored before return; logout uses
        // asynchronous apply instead.
        preferences.commit()
    }

    fun logout(context: Context) {
        val preferences = context.getSharedPreferences("LoginState", Context.MODE_PRIVATE).edit()
        preferences.clear()

        preferences.putBoolean("isLogged", false)
        preferences.apply()
    }

    fun addSigninWithMailAndPasswordInfo() {
    }

    fun checkIsLogged(context: Context): Boolean {
        val preferences = context.getSharedPreferences("LoginState", Context.MODE_PRIVATE)
        return preferences.getBoolean("isLogged", false)
    }

    fun checkIsFirstTimePermissionRequired(context: Context): Boolean {
        val preferences = context.getSharedPreferences("permissionState", Context.MODE_PRIVATE)
        // Stays true until modifyPermissionPreferences stores false.
        return preferences.getBoolean("isFirst", true)
    }

    fun modifyPermissionPreferences(context: Context) {
        val preferences = context.getSharedPreferences("permissionState", Context.MODE_PRIVATE).edit()
        preferences.clear()

        preferences.putBoolean("isFirst", false)
        preferences.commit()

    }
}
