/*
 * A mutable, Serializable data class holds one post's fields, with defaults describing a post that
 * has no id yet; isNewPost checks that id, and formattedDate reformats the date string.
 */
package com.example.Alga.ui.theme

import com.dallatix.algawarning.compose.ViewModels.ImagePost
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class PostViewModel(
    var id: Long = -1,
    var date: String = "",
    var address:String = "",
    var latitude:Double = 0.0,
    var longitude:Double = 0.0,
    var user:String = "",
    var description: String = "",
    var mediaList:ArrayList<String> = arrayListOf(),
    var touchNumber:Int =0,
    var tags: String = "",
    var idUpdatePost:Long = 0,
    var istoUpdate:Boolean = false,
    var imagePostList: List<ImagePost> = emptyList() //listdi Immagini relative al Post
) : Serializable {

    /**
     * A post keeps the default id -1 until another id is assigned.
     */
    fun isNewPost() = id == -1L

    fun formattedDate(): String{
        // Parsing applies the zone offset written in date, and formatting uses the default time
        // zone, so output shows local time to the minute.
        val initialFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ",Locale.getDefault())
        val FinalFormat = SimpleDateFormat("dd/MM/yyyy HH:mm",Locale.getDefault())
        val parsedDate :Date ?= initialFormat.parse(date)
        return FinalFormat.format(parsedDate?: "")
    }

}
