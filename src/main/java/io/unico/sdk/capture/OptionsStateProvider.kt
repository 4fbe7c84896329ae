package io.unico.sdk.capture

// The piece CaptureStateProvider.3: another class of the name (a DrawableStateSource over CaptureOptions),
// built under its own name. Abstract: no file shows its getDrawableState().
abstract class OptionsStateProvider(private val options: CaptureOptions) : DrawableStateSource {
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
