/*
 * Carries one post's location, author, text, media, tags, touch count and update markers as a
 * Serializable data class whose defaults describe a post not yet saved. An id of -1 marks such a
 * post, and the date text is reformatted only when asked.
 */
package com.dallatix.algawarning.dataSource

import com.dallatix.algawarning.compose.ViewModels.ImagePost
import java.io.Serializable
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale

data class PostViewModel(
    var id: Long = -1,
    var date: String = "",
    var address: String = "",
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var user: String = "",
    var description: String = "",
    var mediaList: ArrayList<String> = ArrayList(),
    var touchNumber: Int = 0,
    var tags: String = "",
    var idUpdatePost: Long = 0,
    var istoUpdate: Boolean = false,
    var imagePostList: List<ImagePost> = ArrayList<ImagePost>()
) : Serializable {

    fun isMy(): Boolean {
        return true
    }

    /**
     * Only the default -1 counts as new; any other id, including 0, is an existing post.
     */
    val isNewPost: Boolean
        get() = id == -1L

    /**
     * Reparses the stored "yyyy-MM-dd HH:mm:ss ZZZZZ" text into "dd/MM/yyyy HH:mm" using the
     * device's default locale; a date in another form, or none, gives "".
     */
    fun formattedDate(): String {
        val sdfInput = SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ", Locale.getDefault())
        val sdfOutput = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
        // The ParsePosition overload returns null on a mismatch instead of throwing, and the elvis
        // turns that into "".
        return sdfInput.parse(date, ParsePosition(0))?.let { sdfOutput.format(it) } ?: ""
    }
}
