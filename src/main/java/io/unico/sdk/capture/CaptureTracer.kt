/*
 * Only an interface: callers fill in a session's record through its setters and then call
 * report(). Several setters take a model object, and three return a Boolean whose meaning the
 * implementation decides.
 */
package io.unico.sdk.capture

/** Collects what a capture session went through and reports it as one trace ([CaptureTraceCollector]). */
interface CaptureTracer {
    fun setMessage(msg: TraceMessage)

    fun setElapsedFrames(elapsedFrames: Int)

    fun setFrameStats(mostUsefulLag8: Long, insufficientFrames1sTotal: Long, insufficientC2kFrames: Long)

    fun setOnBoardingStartCause(onBoardingStartCause: String)

    fun setOnBoardingContext(onBoardingCtx: OnBoardingContext): Boolean

    fun setDocumentId(documentId: String)

    fun setDuration(duration: Long)

    fun setDeliveryInfo(deliveryInfo: DeliveryInfo): Boolean

    fun enableFlag()

    fun setExitReasonInfo(exitReasonInfo: ExitReasonInfo)

    fun setSessionContext(sessionCtx: SessionContext): Boolean

    fun report()
}
