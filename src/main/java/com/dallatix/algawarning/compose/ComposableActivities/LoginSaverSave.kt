/*
 * Flattens a LoginState into a list of email, password and error repeat count, the order
 * LoginSaverRestore reads back by index.
 */
package com.dallatix.algawarning.compose.ComposableActivities

import androidx.compose.runtime.saveable.SaverScope

object LoginSaverSave : Function2<SaverScope, LoginState, List<Any>> {
    override operator fun invoke(
        saver: SaverScope,
        value: LoginState
    ): List<Any> {
        return listOf(
            value.email.value,
            value.password.value,
            value.errorRepeatCount.value
        )
    }
}
