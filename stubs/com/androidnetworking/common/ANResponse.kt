// Stand-in for com.androidnetworking.common.ANResponse (Fast Android Networking, not served by any
// registry): what a blocking execute answers.
package com.androidnetworking.common

import com.androidnetworking.error.ANError
import okhttp3.Response

class ANResponse<T>(val result: T?, val error: ANError?, private val response: Response?) {
    val isSuccess: Boolean get() = error == null

    val okHttpResponse: Response get() = response!!
}
