package com.example.Alga.Utils

const val NEWapiUrl = "http://api-host.example/public/Post"
const val NEWbaseUrl = "http://api-host.example/public"
const val NEWimageDir = "http://api-host.example/public/ImageUploaded"

/**
 * Unlike the NEW constants, this one ends with a slash.
 */
const val ImageApi = "http://www.legacy-host.example/Public/ImageUploaded/"
