/*
 * Logs every key of a camera's characteristics with its value, one line per key, through
 * SdkLogger.
 */
package io.unico.internal

import android.hardware.camera2.CameraCharacteristics

/** Writes the chosen camera's characteristics to the SDK's detail log. */
internal object CameraInfo {
    private const val TAG = "CameraInfo"

    @JvmStatic
    fun log(characteristics: CameraCharacteristics) {
        characteristics.keys.forEach { key ->
            val value = runCatching { characteristics.get(key) }.getOrNull()
            val text = when (value) {
                is IntArray -> value.contentToString()
                is FloatArray -> value.contentToString()
                is Array<*> -> value.contentToString()
                else -> value.toString()
            }
            SdkLogger.log(TAG, key.name + " = " + text)
        }
    }
}
