package io.unico.sdk.capture

/**
 * Wraps a [SuccessProcessor] for use as a [SuccessHandler].
 *
 * This class acts as an adaptor, allowing a [SuccessProcessor] to be used wherever a
 * [SuccessHandler] is required.
 */
class SuccessProcessorAdapter(
    private val target: SuccessProcessor,
) : SuccessHandler {
    override fun handle(success: CaptureSuccess): CaptureResult
        = target.process(success)
}
