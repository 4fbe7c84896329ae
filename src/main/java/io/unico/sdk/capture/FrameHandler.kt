package io.unico.sdk.capture

/** Handles a capture frame: [SelfieActivityLauncher] starts the selfie screen with it; [FrameForwarder] passes frames on to one. */
interface FrameHandler {
    fun handle(frame: CaptureFrame)
}
