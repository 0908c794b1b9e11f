/*
 * Callable that runs the wrapped clicked lambda each time it is invoked.
 */
package com.dallatix.algawarning.compose.ComposableFragments

internal class ClickedAction(
    private val clicked: () -> Unit
) : () -> Unit {
    override fun invoke() {
        clicked()
    }
}
