package io.unico.sdk.capture

/** Takes the session's primary part ([CaptureSession.primaryPart]); no file shows what it keeps it for. */
interface PrimaryPartStore {
    fun accept(part: Any?)
}
