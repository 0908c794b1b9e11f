/*
 * Wraps the given state in a Ref.ObjectRef and passes it, with the context, to a new
 * RecyclerLoadFirstLauncher, which is invoked at once.
 */
package com.example.Alga.ComposableFragments

import android.content.Context

import com.dallatix.algawarning.compose.ui.theme.AllPosts

import kotlin.jvm.internal.Ref

/**
 * Retry of the error page: the first page is asked again.
 */
fun retryLoad(state: AllPosts, context: Context) {
    RecyclerLoadFirstLauncher(Ref.ObjectRef<AllPosts>().also { it.element = state }, context).invoke()
}
