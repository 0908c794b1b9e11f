/*
 * Wraps a callback so invoking this object simply forwards to it.
 */
package com.dallatix.algawarning.compose.Dialogs

class ClickLeftInvoker(
    private val clickLeft: () -> Unit
) : () -> Unit {

    override fun invoke() : Unit {
        clickLeft.invoke()
    }
}
