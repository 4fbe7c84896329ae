package io.unico.sdk.capture

/** A failure while processing a face scan. */
class ScanFailure(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
