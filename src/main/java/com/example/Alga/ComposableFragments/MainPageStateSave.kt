/*
 * Flattens a MainPageState into a seven-element list for saving, unwrapping each mutable state
 * holder to its current value.
 */
package com.example.Alga.ComposableFragments

import androidx.compose.runtime.saveable.SaverScope

internal object MainPageStateSave : (SaverScope,MainPageState) -> List<Any?>
{
override fun invoke(saverScope: SaverScope,it: MainPageState): List<Any?> {
        // The order is shared with MainPageStateRestore, running from the guideline position at
        // index 0 to the button alpha at index 6.
        return listOf(
            it.positionOfGuideline.value,it.textForButton,
            it.mapButtonPadding.value,it.addingButtonPadding.value,it.exitButtonPadding.value,
            it.isToOpen,it.alphaForButtons.value)
    }

}
