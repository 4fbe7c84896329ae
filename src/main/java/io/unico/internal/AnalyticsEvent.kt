package io.unico.internal

/** An analytics event sent to the events connection: its type, payload and device metadata. */
data class AnalyticsEvent(
    val type: Type? = null,
    val payload: Payload? = null,
    val metadata: Metadata? = null
) {
    enum class Type { SDK_INIT, SSL_PINNING, CODES }

    /** Extra values of an event; SDK start sends none. */
    class Params

    /** What the SSL pinning check found for a server (pin status, url and product). */
    data class Payload(
        val pinStatus: String? = null,
        val url: String? = null,
        val product: String? = null,
        val codes: Set<Int>? = null
    )

    data class Metadata(
        val device: Device,
        val status: String? = null,
        val sessionId: String? = null
    ) {
        data class Device(
            val manufacturer: String,
            val device: String,
            val model: String,
            val display: String,
            val label: String,
            val sdkVersion: String,
            val installationId: String
        )
    }
}
