package com.dallatix.algawarning.compose.ComposableActivities

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.dallatix.algawarning.dataSource.PostViewModel

/**
 * Custom class used to handle the post to edit click
 */
class ConnectionHandler(var isToShow : Boolean = false, var modelToEdit : MutableState<PostViewModel?> = mutableStateOf(null), var isToHandle : Boolean = false)
