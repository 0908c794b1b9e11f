/*
 * Suspends while the AllPosts currently held in the reference runs LoadFirst; element is read at
 * call time, not captured earlier.
 */
package com.example.Alga.ComposableFragments

import android.content.Context
import androidx.compose.material3.ExperimentalMaterial3Api

import com.dallatix.algawarning.compose.ui.theme.AllPosts

import kotlin.jvm.internal.Ref

@ExperimentalMaterial3Api
suspend fun loadFirst(state: Ref.ObjectRef<AllPosts>, context: Context) {
    state.element.LoadFirst(context)
}
