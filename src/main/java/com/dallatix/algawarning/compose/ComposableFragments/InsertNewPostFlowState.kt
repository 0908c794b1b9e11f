/*
 * Holds the post being edited as Compose state and loads it by id: scearchPost fetches posts
 * through DataProvider on an IO coroutine, puts the matching post into actualModel and calls
 * finish, or stores the id in idUpdatePost and calls error when the fetch fails.
 */
package com.dallatix.algawarning.compose.ComposableFragments

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.dallatix.algawarning.compose.ServicesProviders.DataProvider
import com.dallatix.algawarning.dataSource.PostViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class InsertNewPostFlowState(
    var actualModel : MutableState<PostViewModel> = mutableStateOf(PostViewModel()),
    var idUpdatePost:String = ""

    ) {


     /**
      * finish runs after the scan even when no post matches, leaving actualModel at its previous
      * value.
      */
     fun scearchPost(id:String,finish:()-> Unit,error:()-> Unit){
         val scope = CoroutineScope(Dispatchers.IO)
         val  returnList = ArrayList<PostViewModel>()
          scope.launch {
              async {
                  DataProvider.getPosts(1,returnList, { postList ->
                      for (post in postList) {
                          // Compares against the string form of idUpdatePost; the first match
                          // wins.
                          if (id == "${post.idUpdatePost}"){
                              actualModel.value =post
                              // date is rewritten on the same object already placed in
                              // actualModel, so the state sees the formatted date.
                              post.date = post.formattedDate()
                              break
                          }
                      }
                      finish()
                      },
                      {
                      } ,{
                          // On failure, the requested id is kept in idUpdatePost for the caller.
                          idUpdatePost = id
                          error()
                      })


              }
          }
    }
}
