/*
 * Function object that forwards each call to the exit callback it was given.
 */
package com.dallatix.algawarning.compose.ComposableFragments

class ExitHandler(
    private val exit: () -> Unit
) : () -> Unit {
    override fun invoke() {
        exit.invoke()
    }
}
