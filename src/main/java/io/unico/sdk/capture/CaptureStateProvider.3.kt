package io.unico.sdk.capture

class CaptureStateProvider(private val options: CaptureOptions) : DrawableStateSource {
    override fun state(): CaptureState {
        val guidanceEnabled = options.isGuidanceEnabled()
        val frameEnabled = options.isFrameEnabled()
        val captureEnabled = options.isCaptureEnabled()
        return CaptureState(
            false,
            captureEnabled,
            false,
            frameEnabled,
            "",
            "",
            guidanceEnabled,
            false,
            false,
        )
    }
}
