/*
 * Builds a CameraX selector that keeps cameras with the requested lens facing and lists them by
 * Camera2 hardware level, with the highest numeric value first.
 */
package io.unico.sdk.capture

import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.camera2.interop.Camera2CameraInfo

object CameraSelectorFactory
{

    // The sort filter is added after requireLensFacing, so it only reorders cameras that match
    // lensFacing.
    @JvmStatic
    fun createCapture(lensFacing: Int): CameraSelector = CameraSelector.Builder()
        .requireLensFacing(lensFacing)
        .addCameraFilter { sortByHardwareLevel(it) }
        .build()

    // Orders cameras by descending INFO_SUPPORTED_HARDWARE_LEVEL value
    @JvmStatic
    fun sortByHardwareLevel(list: List<CameraInfo>): List<CameraInfo> =
        list.map { info -> info to Camera2CameraInfo.from(info) }
            .sortedWith(HardwareLevelComparator<Any?>())
            .map { (info) -> info }
}
