package io.unico.internal

/** One SDK log entry queued by EventLogger for upload: id, time, type key, payload and session ids. */
internal data class LogEvent(
    val id: String,
    val time: Long,
    val typeKey: String,
    val payload: Payload,
    val sessionId: String?,
    val contextId: String?,
    val referenceId: String?
) {
    /** Entry types; the key is the type's name in the upload. */
    enum class Type {
        MESSAGE, DETAIL;

        val key: String get() = name
    }

    data class Payload(
        val message: String? = null,
        val detail: Detail? = null
    ) {
        /** A structured detail attached to a log entry. */
        class Detail
    }
}
