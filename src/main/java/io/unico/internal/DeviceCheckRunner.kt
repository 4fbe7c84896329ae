package io.unico.internal

import android.content.Context

class DeviceCheckRunner(context: Context) {
    private val packageInfo: List<DeviceCheck> = listOf(ContextDecisiveCheck(context),
            BuildPropertiesCheck())
    private val sharedPreferences: List<DeviceCheck> =
        listOf(CorroboratingCheck(), ExtraCorroboratingCheck())

    // One positive check of the first list is enough; otherwise every check of the
    // second list has to be positive, a failing check counting as negative.
    fun check() {
        if (packageInfo.any { it.isDetected() } || sharedPreferences.all {
                runCatching { it.isDetected() }.getOrDefault(false)
            }
        ) {
            DetectionHandler.onDetected()
        }
    }
}
