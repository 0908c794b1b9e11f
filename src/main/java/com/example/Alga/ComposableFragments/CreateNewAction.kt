/*
 * Adapts the create callback to a Function0, so MainPage can pass it straight to an IconButton as
 * onClick.
 */
package com.example.Alga.ComposableFragments

/**
 * Defers to the supplied createNew lambda on each call and holds no other state.
 */
internal class CreateNewAction(private val createNew: () -> Unit) : Function0<Unit> {
    override fun invoke() {
        createNew()
    }
}
