package com.dallatix.algawarning.compose.ComposableFragments

import androidx.compose.runtime.mutableStateOf

import com.dallatix.algawarning.dataSource.PostViewModel

object InsertDataFirstScreenStateRestore : (List<Any?>) -> InsertDataFirstScreenState {
    override fun invoke(p1: List<Any?>): InsertDataFirstScreenState {
        // Each cast throws if the saved order or types differ; for example, a null at index 1
        // fails the String cast.
        val model = p1[0] as PostViewModel
        val date = mutableStateOf(p1[1] as String)
        val myDay = (p1[2] as Int)
        val myMonth = (p1[3] as Int)
        val myYear = (p1[4] as Int)
        val location = mutableStateOf(p1[5] as String)
        val description = mutableStateOf(p1[6] as String)
        // Day, month and year are passed by position, so swapping them would swap the fields
        // without any error.
        return InsertDataFirstScreenState(
            model,
            myDay,
            myMonth,
            myYear,
            location,
            date,
            description = description
        )
    }
}
