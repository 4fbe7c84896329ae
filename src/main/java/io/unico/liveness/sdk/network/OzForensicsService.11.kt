package io.unico.liveness.sdk.network

import io.unico.internal.WorkDispatcher
import io.unico.liveness.sdk.core.Cancelable
import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.network.model.Media
import kotlinx.coroutines.CoroutineScope

class OzForensicsService(private val coroutineScope: CoroutineScope) {

    fun uploadMedia(
        media: OzAbstractMedia,
        uploadKey: String,
        statusListener: StatusListener<Media>?
    ): Cancelable {
        val upload: suspend () -> Media? = {
            uploadMediaInternal(uploadKey, media, null)
        }
        // Starts the upload in the service scope; the result goes to the listener
        return WorkDispatcher.dispatch(
            arrayOf(coroutineScope, upload, statusListener, null, null, 12, null),
            -745227485,
            745227485,
            12
        ) as Cancelable
    }

}
