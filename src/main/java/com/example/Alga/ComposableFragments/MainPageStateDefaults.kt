/*
 * Builds a new MainPageState from its default constructor arguments on every call.
 */
package com.example.Alga.ComposableFragments

internal object MainPageStateDefaults : () -> MainPageState {
    override fun invoke(): MainPageState {
        return MainPageState()
    }
}
