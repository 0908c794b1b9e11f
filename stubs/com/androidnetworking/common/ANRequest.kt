// Stand-in for com.androidnetworking.common.ANRequest and its builders (Fast Android Networking, not
// served by any registry). Runs the request with OkHttp and parses JSON lists with Gson; a non-2xx
// status or an unreadable answer is an ANError. getAsObjectList answers on the main thread.
package com.androidnetworking.common

import android.os.Handler
import android.os.Looper
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.URLConnection

class ANRequest(private val request: Request) {

    fun <T> getAsObjectList(objectClass: Class<T>, listener: ParsedRequestListener<List<T>>) {
        AndroidNetworking.client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                val answer = answer(response) { parseList(it.body()!!.string(), objectClass) }
                Handler(Looper.getMainLooper()).post {
                    if (answer.isSuccess) listener.onResponse(answer.result) else listener.onError(answer.error)
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                Handler(Looper.getMainLooper()).post { listener.onError(ANError(e.toString(), e)) }
            }
        })
    }

    fun <T> executeForObjectList(objectClass: Class<T>): ANResponse<List<T>> =
        execute { parseList(it.body()!!.string(), objectClass) }

    fun executeForString(): ANResponse<String> = execute { it.body()!!.string() }

    fun executeForOkHttpResponse(): ANResponse<Response> = execute { it }

    private fun <T> execute(read: (Response) -> T): ANResponse<T> =
        try {
            answer(AndroidNetworking.client.newCall(request).execute(), read)
        } catch (e: IOException) {
            ANResponse(null, ANError(e.toString(), e), null)
        }

    private fun <T> answer(response: Response, read: (Response) -> T): ANResponse<T> {
        if (!response.isSuccessful) {
            // A non-2xx status becomes an ANError with the code and body only in its message,
            // while Fast Android Networking's ANError keeps them in its own error code and error
            // body.
            return ANResponse(null, ANError("HTTP " + response.code() + ": " + response.body()!!.string()), response)
        }
        return try {
            ANResponse(read(response), null, response)
        } catch (e: Exception) {
            ANResponse(null, ANError(e.toString(), e), response)
        }
    }

    private fun <T> parseList(json: String, objectClass: Class<T>): List<T> =
        Gson().fromJson(json, TypeToken.getParameterized(List::class.java, objectClass).type)

    class GetRequestBuilder(url: String) {
        private val builder = Request.Builder().url(url)

        // The priority only rides along as a typed tag and orders nothing, unlike Fast Android
        // Networking, which orders its request queue by it.
        fun setPriority(priority: Priority) = apply { builder.tag(Priority::class.java, priority) }

        fun setTag(tag: Any) = apply { builder.tag(tag) }

        fun build() = ANRequest(builder.get().build())
    }

    class PostRequestBuilder(private val url: String) {
        private lateinit var body: RequestBody

        fun addJSONObjectBody(json: JSONObject) = apply {
            body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), json.toString())
        }

        fun build() = ANRequest(Request.Builder().url(url).post(body).build())
    }

    class MultiPartBuilder(private val url: String) {
        private val parts = MultipartBody.Builder().setType(MultipartBody.FORM)

        fun addMultipartFile(key: String, file: File?) = apply {
            val type = URLConnection.guessContentTypeFromName(file!!.name) ?: "application/octet-stream"
            parts.addFormDataPart(key, file.name, RequestBody.create(MediaType.get(type), file))
        }

        fun addMultipartParameter(key: String, value: String) = apply { parts.addFormDataPart(key, value) }

        fun build() = ANRequest(Request.Builder().url(url).post(parts.build()).build())
    }
}
