package io.unico.sdk.capture

/** Takes the session's tertiary part ([CaptureSession.tertiaryPart]); no file shows what it keeps it for. */
interface TertiaryPartStore {
    fun accept(part: Any?)
}
