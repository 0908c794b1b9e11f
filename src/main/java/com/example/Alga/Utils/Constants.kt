package com.example.Alga.Utils

/**
 * The backend's base URL, without a trailing slash: the system property alga.server when set,
 * else the backend stand-in on this machine. Every URL the app calls is built from it.
 */
val serverUrl: String
    get() = System.getProperty("alga.server", "http://127.0.0.1:8080").trimEnd('/')

val NEWapiUrl get() = "$serverUrl/public/Post"
val NEWbaseUrl get() = "$serverUrl/public"
val NEWimageDir get() = "$serverUrl/public/ImageUploaded"

/**
 * Unlike the NEW constants, this one ends with a slash.
 */
val ImageApi get() = "$serverUrl/Public/ImageUploaded/"
