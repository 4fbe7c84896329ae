/*
 * Registers the detector module when constructed, then lazily builds one Detector and suspends on
 * its detect call.
 */
package io.unico.sdk.capture

class DetectionClient {

    init {
        ServiceLocator.register(listOf(DetectorModule()))
    }

    private val detectorLazy: Lazy<Detector> = lazy(DetectorInitializer)

    private fun detector() =
        detectorLazy.value

    suspend fun awaitDetection(): DorothyActivity =
        detector().detect()
}
