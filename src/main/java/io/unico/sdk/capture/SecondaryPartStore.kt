package io.unico.sdk.capture

/** Takes the session's secondary part ([CaptureSession.secondaryPart]); no file shows what it keeps it for. */
interface SecondaryPartStore {
    fun accept(part: Any?)
}
