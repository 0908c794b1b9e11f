/*
 * Supplies a new LoginState with its default values on each call.
 */
package com.dallatix.algawarning.compose.ComposableActivities

object LoginStateFactory : Function0<LoginState> {
    override operator fun invoke() = LoginState()
}
