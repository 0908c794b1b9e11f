/*
 * Wraps a no-argument callback in a function object that forwards each call to it.
 */
package com.dallatix.algawarning.compose.Dialogs

internal class RightClickAction(private val clickRight: () -> Unit) : () -> Unit {
    override fun invoke() = clickRight()
}
