/*
 * Prepares three fixed JPEG files in the app's external documents and pictures folders and keeps
 * them in shared fields. DataProvider.sendImage uploads fileToSend.
 */
package com.dallatix.algawarning.compose.ServicesProviders

import android.os.Environment
import java.io.File

object FilesProvider {
     var fileCut: File?=null
     var fileToModify: File? = null
     var fileToSend: File? = null

     fun init() {
         // Needs ActivityProvider.activity to be set. Each file is created only when missing, so
         // existing content survives repeated calls. The fields stay null until this runs.
         val cutPath = File(ActivityProvider.activity!!.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "FIleCut.jpg").path
         if (!File(cutPath).exists()) File(cutPath).createNewFile()
         fileCut = File(cutPath)
         val modifyPath = File(ActivityProvider.activity!!.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "FileToModify.jpg").path
         val modifyFile = File(modifyPath)
         if (!modifyFile.exists()) modifyFile.createNewFile()
         fileToModify = modifyFile
         val sendPath = File(ActivityProvider.activity!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ImageToSend.jpg").path
         val sendFile = File(sendPath)
         if (!sendFile.exists()) sendFile.createNewFile()
         fileToSend = sendFile
     }
}
