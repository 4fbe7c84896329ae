package io.unico.sdk.capture

import android.hardware.camera2.CameraCharacteristics
import kotlin.Pair
import androidx.camera.camera2.interop.Camera2CameraInfo

/**
 * Compares pairs whose second item is a Camera2CameraInfo, ordering them by descending
 * INFO_SUPPORTED_HARDWARE_LEVEL. Any other element type throws ClassCastException.
 */
internal class HardwareLevelComparator<T> : Comparator<Any?> {

    override fun compare(o1: Any?, o2: Any?): Int {
        val second2 = (o2 as Pair<*, *>).second as Camera2CameraInfo
        val second1 = (o1 as Pair<*, *>).second as Camera2CameraInfo
        val i2 = second2.getCameraCharacteristic<Int>(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
        // The arguments are swapped to give descending order. For example, levels 1 and 3 give
        // compareValues(3, 1) > 0, so the level 3 camera comes first, and a null level sorts last.
        return compareValues(i2 as Int?, second1.getCameraCharacteristic<Int>(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) as Int?)
    }
}
