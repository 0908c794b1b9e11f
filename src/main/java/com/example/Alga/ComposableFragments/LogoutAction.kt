/*
 * Adapts the logout callback to a Function0, so MainPage can hand it to the exit IconButton as
 * onClick.
 */
package com.example.Alga.ComposableFragments

/**
 * Defers to the supplied logout lambda on each call and holds no other state.
 */
internal class LogoutAction(private val logout: () -> Unit) : Function0<Unit> {
    override fun invoke() {
        logout()
    }
}
