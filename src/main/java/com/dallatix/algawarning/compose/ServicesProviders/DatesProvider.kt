/*
 * Holds a start date and an end date as shared mutable state; both are null until assigned.
 */
package com.dallatix.algawarning.compose.ServicesProviders

import java.util.Date

object DatesProvider{
    var dateToStart: Date? = null
    var dateToFinish: Date? = null
}
