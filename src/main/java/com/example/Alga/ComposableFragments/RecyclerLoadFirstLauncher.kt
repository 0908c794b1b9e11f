/*
 * Wraps loadFirst as a () -> Unit callback; each invoke starts a new coroutine and returns
 * immediately.
 */
package com.example.Alga.ComposableFragments

import android.content.Context
import androidx.compose.material3.ExperimentalMaterial3Api

import com.dallatix.algawarning.compose.ui.theme.AllPosts

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Runs AllPosts.LoadFirst on the IO dispatcher when invoked.
@OptIn(ExperimentalMaterial3Api::class)
class RecyclerLoadFirstLauncher(
    private val state: Ref.ObjectRef<AllPosts>,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // The new scope and Job are not kept, so callers cannot cancel or await the load.
        CoroutineScope(Dispatchers.IO).launch {
            loadFirst(state, context)
        }
    }

}
