/*
 * Holds one shared Calendar, null until init() sets the current instance.
 */
package com.dallatix.algawarning.compose.Utils

import java.util.Calendar

object CalendarProvider {
    var calendar: Calendar? = null

    fun init() {
        calendar = Calendar.getInstance()
    }
}
