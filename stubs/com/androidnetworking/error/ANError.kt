// Stand-in for com.androidnetworking.error.ANError (Fast Android Networking, not served by any
// registry): the failure of a request, a non-2xx status or no answer at all.
package com.androidnetworking.error

/**
 * Holds only a message and a cause, while Fast Android Networking's ANError also carries an error
 * code, body and detail.
 */
class ANError(message: String, cause: Throwable? = null) : Exception(message, cause)
