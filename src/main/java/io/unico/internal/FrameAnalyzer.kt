/*
 * Forwards the media image of each camera frame to the shared State.
 */
package io.unico.internal

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

class FrameAnalyzer constructor(
    private val state: State,
) : ImageAnalysis.Analyzer {

    override fun analyze(image: ImageProxy) {
        image.image?.let { state.processImage(it) }
        // Runs even when the frame has no media image, since CameraX delivers no further frames
        // until this one is closed.
        image.close()
    }
}
