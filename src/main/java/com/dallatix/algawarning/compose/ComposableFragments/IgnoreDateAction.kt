/*
 * Date callback that accepts any Date and discards it.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import java.util.Date

object IgnoreDateAction : (Date) -> Unit {
    override fun invoke(date: Date) {}
}
