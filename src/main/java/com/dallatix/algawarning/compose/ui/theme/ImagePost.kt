/*
 * Holds one image post's metadata in a mutable, Serializable data class where every field has a
 * default.
 */
package com.dallatix.algawarning.compose.ui.theme

import java.io.Serializable

data class ImagePost(
    var mediaName: String = "",
    var date: String = "",
    var cellCount: Int = 0,
    var colorHex: String = "#FF0000",
    var description: String = "",
) : Serializable
