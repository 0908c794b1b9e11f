/*
 * Wraps the app's HTTP calls to the post server. The paging and map-area queries report through
 * callbacks, while the single-post fetch, image upload and post insert block the calling thread.
 * Upload dates are built from a day, month and year. Map queries carry a shared tag so
 * clearRequestes can cancel them. sendImage uploads whatever FilesProvider.fileToSend holds, so
 * FilesProvider.init must have run first.
 */
package com.dallatix.algawarning.compose.ServicesProviders

import com.example.Alga.Utils.serverUrl
import android.annotation.SuppressLint
import android.util.Log
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.dallatix.algawarning.compose.ViewModels.ImagePost
import com.dallatix.algawarning.dataSource.PostViewModel
import com.google.gson.Gson
import kotlinx.coroutines.delay
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import java.math.BigInteger
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DataProvider {

    /**
     * Every getLocations request carries this tag, and clearRequestes cancels by it.
     */
    const val MAP_REQUEST_TAG = "map_request"
    suspend fun getPosts(page:Int, currentData:List<PostViewModel>, onChange:(List<PostViewModel>)->Unit,onFinish:()->Unit,onError:()->Unit){
       // Suspends for 500 ms before queuing the request; the result still arrives later through
       // the listener, after this function has returned.
       delay(500)
        // Sends the page number, a fixed ipp of 8, and the id of the first post already loaded, or
        // -1 when currentData is empty.
        AndroidNetworking.get(serverUrl + "/Public/api/Post/GetPost/?ipp=8&page=" + page+"&idfi="+(currentData.firstOrNull()?.id?:-1L))
            .setPriority(Priority.MEDIUM)
            .build().getAsObjectList(PostViewModel::class.java,object :
                ParsedRequestListener<List<PostViewModel>> {
                override fun onResponse(response: List<PostViewModel>?) {
                    // A non-empty page goes to onChange; a null or empty one calls onFinish
                    // instead.
                    if (response?.isNotEmpty() == true){
                       onChange(response as MutableList<PostViewModel>)
                    }else{
                        onFinish()
                    }
                }
                override fun onError(anError: ANError?) {
                    println("       ")
                    onError()
                }
            })
    }
    suspend fun getLocations(finish: (List<PostViewModel>) -> Unit,onError:() -> Unit,noResult:()->Unit, bounds: com.google.android.gms.maps.model.LatLngBounds) :Boolean{

        // The bounds go out as the south-west latitude and longitude and the north-east latitude
        // and longitude.
        AndroidNetworking.get(serverUrl + "/Public/api/Post/GetPostAroundMe?southWestLatitude="+ bounds.southwest.latitude+"&northEastLongitude="+ bounds.northeast.longitude+"&northEastLatitude="+ bounds.northeast.latitude+"&southWestLongitude="+ bounds.southwest.longitude)
            .setPriority(Priority.MEDIUM)
            .setTag(MAP_REQUEST_TAG)

            .build().getAsObjectList(PostViewModel::class.java,object :
                ParsedRequestListener<List<PostViewModel>> {
                override fun onResponse(response: List<PostViewModel>?) {
                    // Non-empty results are passed to finish as a copy; an empty list calls
                    // noResult.
                    if (response != null && response.isNotEmpty()) {
                        Log.w("data", "richiamato di nuovo")
                        finish(response.toMutableList())
                    }
                    else if (response!!.isEmpty()){
                        noResult()
                    }
                }
                override fun onError(anError: ANError?) {
                    onError()
                }
            })

     // Always returns true right after queuing, whatever the request later does.
     return true
    }
     suspend fun ConvertToListPostViewModels(response: Response):List<PostViewModel>{
        // Reads the body once as a string; an empty JSON array gives an empty list.
        val  jsonArray = JSONArray(response.body()!!.string())
        val list = mutableListOf<PostViewModel>()
        val gson = Gson()
        for (i in 0 until jsonArray.length()){
            val model = gson.fromJson<PostViewModel>(jsonArray.get(i).toString(),PostViewModel::class.java)
            list.add(model)
        }
         return list
    }
    suspend fun getPost(postId:Long,
                        onError:suspend ()-> Unit,
                        onSuccess:suspend (list:List<PostViewModel>)->Unit
    ){
        // Runs synchronously, so the caller's thread waits for the server.
        val res = AndroidNetworking.get(serverUrl + "/public/Api/Post/GetPost?id="+postId).build().executeForObjectList(PostViewModel::class.java)
            if (res.isSuccess){
                val  posts = ( res.result as List<PostViewModel>)
                for (item in posts){
                    // Replaces each date with formattedDate() before the list reaches onSuccess.
                    item.date = item.formattedDate()
                }
                onSuccess(posts)
            }else{
                onError()
            }
    }
    fun sendImage(model:ImagePost, id:String
                          ,
                           finished:()->Unit,
                           error:()->Unit,day:Int,month:Int,year:Int
    ){
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZ", Locale.ENGLISH)
        // java.util.Date takes the year as an offset from 1900 and a zero-based month, so callers
        // pass 0 for January. The time is local midnight, so the text ends in 00:00:00 and the
        // zone offset.
        val date = Date(year - 1900, month , day)
        val dateText = sdf.format(date).toString()
        println(dateText.toString())
        // Blocking multipart upload of FilesProvider.fileToSend; id is sent as IdUpdatePost and
        // the cell count as text.
        val res = AndroidNetworking.upload(serverUrl + "/public/Api/Post/PostUserImageNew")
            .addMultipartFile("ImageFile",FilesProvider.fileToSend)
            .addMultipartParameter("IdUpdatePost",id)
            .addMultipartParameter("Date",dateText)
            .addMultipartParameter("Color",model.colorHex)
            .addMultipartParameter("Count",model.cellCount.toString())
            .addMultipartParameter("Description",model.description).build().executeForString()
        if (res.isSuccess){
            finished()
        }else{
            error()
        }
    }
    fun sendPost(
                           finish: (String) -> Unit,
                           error:()->Unit,
                 modelForEditing:PostViewModel, day:Int, month:Int, year:Int
    ){
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZ", Locale.ENGLISH)
        val date = Date(year - 1900, month , day)
        val dateText = sdf.format(date).toString()
        // Only the address is URL-encoded; the latitude and longitude are appended as their
        // toString values.
        val url = serverUrl + "/public/Api/Post/InsertPost?id=-1&pos="+URLEncoder.encode(modelForEditing.address, "UTF-8")+"&lat="+modelForEditing.latitude+"&lon="+modelForEditing.longitude
        val request  = AndroidNetworking.post(url)
        val json = JSONObject()
        json.put("date",dateText)
        // The user is sent as the MD5 hex of the last signed-in mail, which needs
        // ActivityProvider.activity to be set.
        json.put("user", getMD5EncryptedString( GoogleSigninHandler.getLastSignedMail( ActivityProvider.activity!!)))
        json.put("text",modelForEditing.description)
        json.put("tag",modelForEditing.tags)
        request.addJSONObjectBody(json)
       val response = request.build().executeForOkHttpResponse()
        if (response.isSuccess){
            // On success the raw response body text is handed to finish.
            finish(response.okHttpResponse.body()!!.string())

        }else{
            error()
        }
    }

    fun getMD5EncryptedString(encTarget: String): String {
        @SuppressLint("GetInstance") var mdEnc: MessageDigest? = null
        try {
            mdEnc = MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            println("Exception while encrypting to md5")
            e.printStackTrace()
        }
        mdEnc!!.update(encTarget.toByteArray(charset("utf-8")))
        // toString(16) drops leading zeros, so a digest whose first byte is 0x0f yields 31 digits,
        // and the loop prepends one 0 to reach 32.
        var md5 = BigInteger(1, mdEnc.digest()).toString(16)
        while (md5.length < 32) {
            md5 = "0$md5"
        }
        return md5
    }
    fun clearRequestes(){
        // Cancels every request tagged by getLocations, including ones already in progress.
        AndroidNetworking.forceCancel(MAP_REQUEST_TAG)
    }
}
