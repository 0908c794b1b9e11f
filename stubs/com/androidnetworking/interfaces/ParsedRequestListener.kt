// Stand-in for com.androidnetworking.interfaces.ParsedRequestListener (Fast Android Networking, not
// served by any registry): the answer of an asynchronous request, on the main thread.
package com.androidnetworking.interfaces

import com.androidnetworking.error.ANError

interface ParsedRequestListener<T> {
    fun onResponse(response: T?)
    fun onError(anError: ANError?)
}
