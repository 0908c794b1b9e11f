/*
 * A shared no-op callback for any parameter expecting () -> Unit.
 */
package com.dallatix.algawarning.compose.Dialogs

object EmptyAction1 : () -> Unit {
    override fun invoke() { }
}
