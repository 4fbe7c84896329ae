package io.unico.sdk.capture

/** Types of capture event sent to listeners; key() is the key they get. */
enum class CaptureEventType {
    DELIVERED;

    fun key(): String = name
}
