package io.unico.internal

/** An event that EventTracker queues for ScrollCaptureWorker to upload: its kind and details. */
internal data class TrackedEvent(val category: Type, val details: Details) {
    enum class Type { PAYLOAD_TOO_LARGE }

    data class Details(val message: String? = null)
}
