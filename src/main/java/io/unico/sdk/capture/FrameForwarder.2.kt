package io.unico.sdk.capture

internal class FrameForwarder(
    private val delegate: FrameHandler,
) : FrameListener {

    override fun onFrame(frame: CaptureFrame) {
        delegate.handleFrame(frame)
    }
}
