package io.unico.sdk.capture

/** How many frames a capture took. */
data class ElapsedFrames(private val value: Long) {
    fun value(): Long = value
}
