// Stand-in for the networking library com.androidnetworking (Fast Android Networking), which no
// registry serves. Written from its callers (DataProvider) with only the members they call; the HTTP
// work is OkHttp's, the JSON work Gson's.
package com.androidnetworking

import com.androidnetworking.common.ANRequest
import okhttp3.OkHttpClient

object AndroidNetworking {
    internal val client = OkHttpClient()

    fun get(url: String) = ANRequest.GetRequestBuilder(url)

    fun post(url: String) = ANRequest.PostRequestBuilder(url)

    fun upload(url: String) = ANRequest.MultiPartBuilder(url)

    /** Cancels the calls in flight or queued that were built with setTag(tag); their listeners get an ANError. */
    fun forceCancel(tag: Any) {
        val dispatcher = client.dispatcher()
        for (call in dispatcher.queuedCalls() + dispatcher.runningCalls()) {
            if (call.request().tag() == tag) call.cancel()
        }
    }
}
