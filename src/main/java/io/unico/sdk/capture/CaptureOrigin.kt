package io.unico.sdk.capture

/**
 * The host platform as the capture session records it (mapped from the public OriginType by
 * toCaptureOrigin).
 */
enum class CaptureOrigin {
    ANDROID,
    FLUTTER,
    REACT_NATIVE
}
