/*
 * Checks with the backend whether this app must or may update. init stores the app's identity in
 * process-wide fields. checkForUpdateNeeded sends those fields as query parameters, ranks the JSON
 * answer's versions with compareVersions and returns a CheckUpdate. init must run before the first
 * check.
 */
package com.dallatix.dashboard

import android.content.Context
import com.example.Alga.Utils.serverUrl
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

object DashboardHandler {
    private var apiVersion = ""
    private var appId = ""
    private var appName = ""
    private var appVersion = ""
    private var language = ""
    // The application that asked last: one per process, so a second ask from it is a repeated one,
    // unless the answer is a mandatory update, which the caller must show on every check.
    private var askedFrom: Context? = null

    fun init(context: Context, apiVersion: String, appId: String, appName: String, appVersion: String, language: String) {
        this.apiVersion = apiVersion
        this.appId = appId
        this.appName = appName
        this.appVersion = appVersion
        this.language = language
    }

    /**
     * Asks the backend for the latest and the minimum version of this app id and compares this
     * app's version with them. Blocking: run it off the main thread.
     */
    fun checkForUpdateNeeded(context: Context): CheckUpdate {
        // The same application context as last time marks a repeated request; the first call
        // compares with null and gives false.
        val requestRepeated = askedFrom === context.applicationContext
        askedFrom = context.applicationContext
        val url = HttpUrl.get("$serverUrl/public/Api/Dashboard/CheckUpdate").newBuilder()
            .addQueryParameter("apiVersion", apiVersion)
            .addQueryParameter("appId", appId)
            .addQueryParameter("appName", appName)
            .addQueryParameter("appVersion", appVersion)
            .addQueryParameter("language", language)
            .build()
        return try {
            // use closes the response on every path, including the early return for a non-success
            // status.
            OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) return CheckUpdate(CheckUpdate.Code.ERROR, requestRepeated, "", "")
                val json = JSONObject(response.body()!!.string())
                // Minimum is tested first. With minimum 1.3 and latest 2.0, app 1.2 gives
                // MANDATORY, 1.5 gives OPTIONAL and 2.0 gives NO_UPDATE.
                val code = when {
                    compareVersions(appVersion, json.getString("minimum")) < 0 -> CheckUpdate.Code.MANDATORY
                    compareVersions(appVersion, json.getString("latest")) < 0 -> CheckUpdate.Code.OPTIONAL
                    else -> CheckUpdate.Code.NO_UPDATE
                }
                CheckUpdate(code, requestRepeated && code != CheckUpdate.Code.MANDATORY, json.optString("description"), json.optString("link"))
            }
        } catch (e: Exception) {
            // A missing minimum or latest throws from getString and ends here as ERROR, as do
            // network failures.
            CheckUpdate(CheckUpdate.Code.ERROR, requestRepeated, "", "")
        }
    }

    /** Compares dotted versions part by part as numbers ("1.10.0" is after "1.9"). */
    private fun compareVersions(a: String, b: String): Int {
        // A part that is not a whole number counts as 0, so 1.2-beta reads as [1, 0]. Missing
        // parts also count as 0, so 2.0 equals 2.0.0.
        val partsA = a.split(".").map { it.toIntOrNull() ?: 0 }
        val partsB = b.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(partsA.size, partsB.size)) {
            val diff = partsA.getOrElse(i) { 0 } - partsB.getOrElse(i) { 0 }
            if (diff != 0) return diff
        }
        return 0
    }

    class CheckUpdate(val code: Code, val requestRepeated: Boolean, val description: String, val link: String) {
        enum class Code { NO_UPDATE, OPTIONAL, MANDATORY, ERROR }
    }
}
