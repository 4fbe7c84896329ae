package io.unico.internal

import androidx.camera.lifecycle.ProcessCameraProvider as e_2
import com.google.common.util.concurrent.ListenableFuture as m_2

internal class DisplayHintUpdater(private val future: m_2<e_2>) {
    // Blocks until the future has completed and hands back its value.
    suspend fun run(): e_2 {
        return future.get()
    }
}
