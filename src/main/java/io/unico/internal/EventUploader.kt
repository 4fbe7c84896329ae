package io.unico.internal

/**
 * Sends ScrollCaptureWorker's encrypted event payloads, by category, to the events endpoint. The
 * endpoint no file of this copy shows: the program binds it; with none bound, an upload fails and
 * the worker goes on with the next event.
 */
internal object EventUploader {
    fun interface Endpoint {
        fun upload(category: TrackedEvent.Type, payload: String)
    }

    @Volatile
    private var endpoint: Endpoint? = null

    fun bind(endpoint: Endpoint) {
        this.endpoint = endpoint
    }

    fun upload(category: TrackedEvent.Type, payload: String) =
        (endpoint ?: throw IllegalStateException("no events endpoint is bound")).upload(category, payload)
}
