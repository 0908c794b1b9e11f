package com.dallatix.algawarning.compose.ServicesProviders

import android.os.Environment
import java.io.File

object FilesProvider {
     var fileCut: File?=null
     var fileToModify: File? = null
     var fileToSend: File? = null

     fun init() {
         val path = File(ActivityProvider.activity!!.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "FIleCut.jpg").path
         if (!File(path).exists()) File(path).createNewFile()
         fileCut = File(path)
         val path2 = File(ActivityProvider.activity!!.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "FileToModify.jpg").path
         val file2 = File(path2)
         if (!file2.exists()) file2.createNewFile()
         fileToModify = file2
         val path3 = File(ActivityProvider.activity!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ImageToSend.jpg").path
         val file3 = File(path3)
         if (!file3.exists()) file3.createNewFile()
         fileToSend = file3
     }
}
