package io.unico.sdk.capture

/** The key under which a CaptureEvent is sent to listeners. */
class EventKeys private constructor(private val name: String) {
    fun key(): String = name

    companion object {
        @JvmField
        val shared = EventKeys("CAPTURE_EVENT")

        fun defaultKey(): String = shared.key()
    }
}
