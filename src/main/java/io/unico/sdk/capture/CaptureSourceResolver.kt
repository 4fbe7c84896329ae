/*
 * Picks the capture input: when SOURCE_DECORATION is enabled the source goes through
 * SourceDecorator.decorate, otherwise the same source is returned unchanged.
 */
package io.unico.sdk.capture

class CaptureSourceResolver(
    private val featureToggles: FeatureToggle,
    private val sourceDecorator: SourceDecorator
) {

    fun resolve(source: CaptureSource): CaptureInput {
        return if (featureToggles.isEnabled(FeatureKey.SOURCE_DECORATION)) {
            sourceDecorator.decorate(source)
        } else source
    }
}
