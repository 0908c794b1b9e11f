/*
 * Lets a composable's disposable effect remove the map state listener from the lifecycle when the
 * effect leaves the composition.
 */
package com.example.Alga.ComposableFragments

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleOwner

class ObserverDisposable (
    val lifecycleOwner: LifecycleOwner,
    val listener: MapStateListener): DisposableEffectResult {
        override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(listener)
    }
}
