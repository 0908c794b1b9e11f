/*
 * Function object that forwards each invocation to the wrapped exit callback.
 */
package com.dallatix.algawarning.compose.ComposableActivities

class MainHeaderExitAction(private val exit: () -> Unit): () -> Unit {
    override fun invoke() {
        exit()
    }
}
