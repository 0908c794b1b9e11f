/*
 * Wraps the editExisting function as a callback class and forwards each PostViewModel to it
 * unchanged.
 */
package com.example.Alga.ComposableFragments

import com.dallatix.algawarning.dataSource.PostViewModel

internal class PostEditCallback(private val editExisting: (PostViewModel) -> Unit): (PostViewModel) -> Unit
{
    override fun invoke(it: PostViewModel) {
        editExisting(it)
    }

}
