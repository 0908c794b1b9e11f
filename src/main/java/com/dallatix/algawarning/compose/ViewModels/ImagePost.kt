/*
 * Serializable record of one image post; the color hex defaults to red.
 */
package com.dallatix.algawarning.compose.ViewModels

import java.io.Serializable

data class ImagePost (var mediaName:String = "",var date:String = "",var cellCount:Int = 0,var colorHex:String = "#FF0000",var description:String = ""):Serializable
