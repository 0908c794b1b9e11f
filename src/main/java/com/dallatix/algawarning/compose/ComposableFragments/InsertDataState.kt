/*
 * Holds the state of a screen where the user gets a photo from the gallery or camera, sets a date
 * and a description, and uploads them. Init must run inside composition first, because it
 * registers the three launchers and builds the date picker that the other methods use. Either
 * image source ends up in FilesProvider.fileToSend and in bitmapToShow, which the UI observes. The
 * date and description are copied into model, which sendImage passes to DataProvider with myDay,
 * myMonth and myYear, so model must be non-null before Init runs.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dallatix.algawarning.R
import com.dallatix.algawarning.compose.ServicesProviders.ActivityProvider
import com.dallatix.algawarning.compose.ServicesProviders.DataProvider
import com.dallatix.algawarning.compose.ServicesProviders.FilesProvider
import com.dallatix.algawarning.compose.ViewModels.ImagePost
import com.dallatix.algawarning.dataSource.PostViewModel
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * myMonth holds the zero-based Calendar.MONTH value, and the text in date adds one to it.
 */
class InsertDataState(var date:  MutableState<String> = mutableStateOf("") , var description: MutableState<String> = mutableStateOf(""),
        var ischoosen: Boolean = false, var model: ImagePost? = null, var myDay: Int = 0, var myMonth: Int = 0, var myYear: Int = 0 )  {


    /**
     * Called after DataProvider reports a successful upload in sendImage.
     */
    var finish: (()->Unit)? = null
    var context: Context? = null
    /**
     * Only assigned when Init gets a non-null minDate.
     */
    lateinit var dialog: DatePickerDialog
    /**
     * Null means no image yet, and tryToSend then refuses to proceed.
     */
    val bitmapToShow = mutableStateOf<Bitmap?>(null)
    var bitmapForPlacHolder: Bitmap? = null
    /**
     * The launchers are assigned in Init, so launching one before Init has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var launcherGallery: ActivityResultLauncher<Intent>
    lateinit var launcherCamera: ActivityResultLauncher<Intent>
    lateinit var permissionLauncher: ActivityResultLauncher<String>
    // Run once the camera permission asked through permissionLauncher is granted.
    var permissionLambda: (() -> Unit)? = null


    @Composable
    fun Init( path: String,date: Date, viewModel: PostViewModel?, minDate: Date?) {

        context =  LocalContext.current
        launcherGallery = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode != Activity.RESULT_OK) { ischoosen }
            else {
                context!!.contentResolver.openInputStream(it.data!!.data!!)?.close()
                val imageUri = it.data!!.data!!

                // A file that can't be decoded as an image is ignored, as a cancelled pick is.
                CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { _, _ -> }) {
                    val bitmap: Bitmap = async {
                        // submit().get() blocks until Glide has decoded the image, which is why
                        // this runs on Dispatchers.IO.
                        Glide.with(context!!).asBitmap().load(imageUri).skipMemoryCache(true).submit().get()
                    }.await()
                    // The picked image is re-encoded as JPEG at quality 100 into fileToSend, so
                    // the upload always reads the same file, whatever the source format.
                    FileOutputStream(FilesProvider.fileToSend).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                    bitmapToShow.value = bitmap
                }
            }
        }
        launcherCamera = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode != Activity.RESULT_OK) {}
            else {
                CoroutineScope(Dispatchers.IO).launch {
                    // The camera wrote its photo into fileToSend through EXTRA_OUTPUT. Both caches
                    // are skipped because every capture reuses that path, and a cached bitmap
                    // would show an older photo.
                    bitmapToShow.value = Glide.with(context!!).asBitmap().load(FilesProvider.fileToSend).skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).submit().get()
                }
            }
        }

        permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
            // A denied permission does nothing.
            if (it) permissionLambda?.invoke()
        }

        // Reruns whenever date or minDate changes, which resets the chosen day, month and year and
        // rebuilds the picker.
        DisposableEffect (key1 = date, key2 = minDate){
            val myCalendar = Calendar.getInstance()
            myCalendar.time = date
            myDay = myCalendar.get(Calendar.DAY_OF_MONTH)
            myMonth= myCalendar.get(Calendar.MONTH)
            myYear = myCalendar.get(Calendar.YEAR)

            // For day 5 and Calendar.MONTH 2, the text is 5/3/ followed by the year.
            this@InsertDataState.date.value = "$myDay/${myMonth+1}/$myYear"
            this@InsertDataState.model!!.date = this@InsertDataState.date.value
            if (minDate != null){
                val listener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                    myDay = dayOfMonth
                    myMonth = month
                    myYear = year
                    this@InsertDataState.date.value ="$myDay/${myMonth+1}/$myYear"
                    this@InsertDataState.model!!.date = this@InsertDataState.date.value
                }
                // The picker opens on the current day, month and year.
                dialog = DatePickerDialog(ActivityProvider.activity!!, listener , myYear, myMonth, myDay)
                // The given date is the latest day that can be picked, and minDate is the
                // earliest.
                dialog.datePicker.maxDate = date.time
                dialog.datePicker.minDate = minDate.time

            }else {
                // Without minDate the date stays the one given, with no picker to change it; the
                // full year is kept, as sendImage takes it.
                myYear = myCalendar.get(Calendar.YEAR)
                this@InsertDataState.date.value = "$myDay/${myMonth+1}/$myYear"
                this@InsertDataState.model!!.date = this@InsertDataState.date.value

            }

            onDispose {  }
        }

        LaunchedEffect(path){
            // path only decides whether anything is loaded: blank or "i" means no stored image.
            // The bitmap itself is always read from FilesProvider.fileToSend.
            if(!(path.isBlank() || path == "i")){
                // errors while loading the stored image are ignored
                CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { _, _ ->
                }) {
                    System.out.println("start 2")
                    bitmapToShow.value = BitmapFactory.decodeFile(FilesProvider.fileToSend!!.path)
                }
            }

        }
    }

    fun tryToSend(path: String, context: Context, clicked: ()->Unit){
        // Exactly one branch runs, either the toast or clicked, depending on whether an image is
        // present.
        if(bitmapToShow.value == null)
            Toast.makeText(context, context.resources.getString(R.string.imageNotTaken_error_message), Toast.LENGTH_LONG).show()

        if(bitmapToShow.value != null)
            clicked()
    }

    fun getImageWithCamera(){
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // The authority must match a FileProvider declared for the app, or getUriForFile
            // throws IllegalArgumentException.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                    ActivityProvider.activity!!,
                    "com.dallatix.algawarningv2.Provider",
                    FilesProvider.fileToSend!!
            ))
            launcherCamera.launch(intent)
    }

    fun getMinDate(viewModel: PostViewModel):Long = run {
        // "HH" is the 24-hour clock field; a string in another format makes parse throw
        // ParseException.
        SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH).parse(viewModel.date).time
    }

    /**
     * The positive button picks from the gallery and the negative button opens the camera, and
     * both are handled by the launchers set up in Init.
     */
    fun getImage(context: Context){
        val builder = AlertDialog.Builder(context)
        with(builder){
            setMessage(context.resources.getString(R.string.choose_photo_popup_mainText))
            setPositiveButton(context.resources.getString(R.string.choose_photo_popup_gallery)) { _, _ ->
             getImageFromGallery()
            }
            setNegativeButton(context.resources.getString(R.string.choose_photo_popup_camera)) { _, _ ->
             getImageWithCamera()
            }
        }
        builder.create()
        builder.show()
    }

    fun getImageFromGallery(){
            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_GET_CONTENT
            launcherGallery.launch(intent)

    }

    fun launchDialog(path: String){
        // dialog is only built when Init ran with a non-null minDate; without one the date stays.
        if (path != "i" && ::dialog.isInitialized)
            dialog.show()
    }

    fun changeDescription(string: String){
        this.description.value = string
        // model is kept in step with the text field, because model is what gets uploaded.
        this.model!!.description = this.description.value
    }

    val sendImage : (String) -> Unit = {hour->
        CoroutineScope(Dispatchers.IO).launch {
            // The progress dialog is shown on the UI thread, and only if it isn't already visible.
            ActivityProvider.activity!!.runOnUiThread { if(!ActivityProvider.dialog!!.isShowing) ActivityProvider.dialog!!.show() }
            delay(500)
            // The month passed here is zero-based, as Calendar and DatePickerDialog give it.
            DataProvider.sendImage(
                model!!,
                hour,
                {
                    // On success the dialog is dismissed and then finish runs, if it is set.
                    ActivityProvider.dialog!!.dismiss()
                    if(finish !=null) finish!!()
                },
                {
                    // Any exception thrown while dismissing the dialog or showing the error toast
                    // is swallowed, so this failure callback never propagates one.
                    try {
                        ActivityProvider.dialog!!.dismiss()
                        ActivityProvider.activity!!.runOnUiThread {
                            Toast.makeText(ActivityProvider.activity, context!!.resources.getString(R.string.error_loadingDataToServer),Toast.LENGTH_LONG).show()
                        }
                    } catch (_: Exception) {}
                }, myDay, myMonth, myYear)

        }
    }

    fun send(viewModel: PostViewModel, finish: ()->Unit, context: Context){
        System.out.println("mio modello")
        System.out.println("tocchi " + model!!.cellCount)
        System.out.println("data " + model!!.date)
        System.out.println("colore " + model!!.colorHex)
    }

    fun deleteImage(){
        // Only the preview is cleared and fileToSend stays on disk, but tryToSend will refuse to
        // proceed until a new image is chosen.
        bitmapToShow.value = null
    }
}
