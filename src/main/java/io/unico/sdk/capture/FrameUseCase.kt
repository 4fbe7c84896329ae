package io.unico.sdk.capture

/** Sets the captured frame; implemented by [SetFrameUseCase]. */
interface FrameUseCase {
    operator fun invoke(value: CapturedFrame)
}
