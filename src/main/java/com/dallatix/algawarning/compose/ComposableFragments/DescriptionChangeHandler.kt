/*
 * Wraps a string callback as a function object that forwards each description string to it
 * unchanged.
 */
package com.dallatix.algawarning.compose.ComposableFragments

class DescriptionChangeHandler(
    private val onDescriptionValueChange: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(descriptionString: String) {
        onDescriptionValueChange.invoke(descriptionString)
    }
}
