package io.unico.sdk.capture

/** One event of a capture trace: its label, value and detail. */
data class TraceEvent(
    private val label: String,
    private val value: String,
    private val detail: String,
) {
    fun label(): String = label

    fun value(): String = value

    fun detail(): String = detail
}
