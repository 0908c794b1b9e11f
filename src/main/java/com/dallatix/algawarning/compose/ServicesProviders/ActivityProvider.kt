/*
 * Keeps the MainActivity reference and a progress dialog in one process-wide object that other
 * code reads.
 */
package com.dallatix.algawarning.compose.ServicesProviders

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import com.dallatix.algawarning.R
import com.dallatix.algawarning.activity.MainActivity

@SuppressLint("StaticFieldLeak")
object ActivityProvider{
    var activity : MainActivity?=null
    var dialog : ProgressDialog? = null

    /**
     * Until this runs, dialog stays null; each call builds a new dialog on the given context,
     * showing the sending message.
     */
    fun init(context:Context){
        dialog= ProgressDialog(context).also {
            it.setMessage(context.resources.getString(R.string.sending_popup_text))
        }
    }
}
