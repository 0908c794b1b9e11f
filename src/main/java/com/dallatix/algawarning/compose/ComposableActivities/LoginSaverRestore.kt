package com.dallatix.algawarning.compose.ComposableActivities

import androidx.compose.runtime.mutableStateOf

typealias LoginSaverRestoreType = List<Any?>

object LoginSaverRestore : Function1<LoginSaverRestoreType, LoginState> {
    override operator fun invoke(value: LoginSaverRestoreType): LoginState {
        // Index 0 must be the email and index 1 the password, both Strings, and index 2 the
        // error repeat count, an Int, or the casts throw.
        return LoginState(
            email = mutableStateOf(value[0] as String),
            password = mutableStateOf(value[1] as String),
            errorRepeatCount = mutableStateOf(value[2] as Int),
        )
    }
}
