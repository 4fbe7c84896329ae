package io.unico.sdk.capture

class CaptureSourceResolver(
    private val featureToggles: FeatureToggles,
    private val sourceDecorator: SourceDecorator
) {

    fun resolve(source: CaptureSource): CaptureInput {
        return if (FeatureToggles.isEnabled(Feature.SOURCE_DECORATION)) {
            sourceDecorator.decorate(source)
        } else source
    }
}
