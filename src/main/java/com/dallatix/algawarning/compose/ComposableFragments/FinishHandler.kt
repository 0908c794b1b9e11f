/*
 * Function object that forwards each call to the finish callback it was given.
 */
package com.dallatix.algawarning.compose.ComposableFragments

class FinishHandler(
    private val finish: () -> Unit
) : () -> Unit {
    override fun invoke() {
        finish.invoke()
    }
}
