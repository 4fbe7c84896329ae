package io.unico.internal

import androidx.camera.lifecycle.ProcessCameraProvider as e_2
import com.google.common.util.concurrent.ListenableFuture as m_2
import kotlinx.coroutines.suspendCancellableCoroutine

internal class DisplayHintUpdater(private val future: m_2<e_2>) {
    // Suspends until the future has completed and hands back its value.
    suspend fun run(): e_2 = suspendCancellableCoroutine { continuation ->
        future.addListener({ continuation.resumeWith(runCatching { future.get() }) }, Runnable::run)
    }
}
