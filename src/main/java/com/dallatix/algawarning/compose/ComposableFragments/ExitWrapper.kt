/*
 * Callable that runs the wrapped exit lambda on each invocation.
 */
package com.dallatix.algawarning.compose.ComposableFragments

internal class ExitWrapper(
    private val exit: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        exit()
    }
}
