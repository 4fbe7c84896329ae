package io.unico.sdk.capture

/** How a capture ended, as its listeners are told. */
enum class CaptureStatus {
    CLOSED,
    CANCELLED,
}
