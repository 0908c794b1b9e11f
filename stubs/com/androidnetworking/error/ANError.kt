// Stand-in for com.androidnetworking.error.ANError (Fast Android Networking, not served by any
// registry): the failure of a request, a non-2xx status (errorCode, errorBody) or no answer (cause).
package com.androidnetworking.error

class ANError(val errorCode: Int, val errorBody: String?, cause: Throwable?) :
    Exception(if (cause != null) cause.toString() else "HTTP $errorCode", cause)
