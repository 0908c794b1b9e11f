/*
 * A second do-nothing callback object, usable wherever () -> Unit fits.
 */
package com.dallatix.algawarning.compose.Dialogs

object EmptyAction2 : () -> Unit {
    override fun invoke() { }

}
