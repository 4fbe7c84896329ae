/*
 * Hands captured images to ImageProcessor.loadModules through a static entry point callable from
 * Java.
 */
package io.unico.sdk.capture

object ImageProcessing {
    @JvmStatic
    fun processImages(imageList: List<CapturedImage>) {
        ImageProcessor.loadModules(imageList)
    }
}
