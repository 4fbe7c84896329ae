/*
 * Adapts either an OutcomeListener or a FrameHandler to callbacks: invoking it forwards failures
 * to onError, and onFrame forwards frames.
 */
package io.unico.sdk.capture

/**
 * Each public constructor sets one field and leaves the other null, so the unrelated callback does
 * nothing.
 */
internal class FrameForwarder private constructor(
    private val listener: OutcomeListener?,
    private val delegate: FrameHandler?,
) : (FailureReason) -> Unit, FrameListener {

    constructor(listener: OutcomeListener) : this(listener, null)

    constructor(delegate: FrameHandler) : this(null, delegate)

    override fun invoke(qrCode: FailureReason) {
        listener?.onError(qrCode)
    }

    override fun onFrame(frame: CaptureFrame) {
        delegate?.handle(frame)
    }
}
