package io.unico.sdk.capture

import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import o.h_2

object CameraSelectorFactory
{

    @JvmStatic
    fun createCapture(lensFacing: Int): CameraSelector = CameraSelector.Builder()
        .requireLensFacing(lensFacing)
        .addCameraFilter { sortByHardwareLevel(it) }
        .build()

    // Orders cameras by descending INFO_SUPPORTED_HARDWARE_LEVEL value
    @JvmStatic
    fun sortByHardwareLevel(list: List<CameraInfo>): List<CameraInfo> =
        list.map { info -> info to h_2.b(info) }
            .sortedWith(HardwareLevelComparator<Any?>())
            .map { (info) -> info }
}
