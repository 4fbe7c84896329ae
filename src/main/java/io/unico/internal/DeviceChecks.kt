package io.unico.internal

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager

/** Decisive, needs a Context: the emulator's telephony reports the operator name "Android". */
class ContextDecisiveCheck(private val context: Context) : DeviceCheck {
    override fun check(): Boolean {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return telephony?.networkOperatorName.equals("Android", ignoreCase = true)
    }
}

/** Corroborating: the device runs an x86 ABI, as emulator images do. */
class CorroboratingCheck : DeviceCheck {
    override fun check(): Boolean = Build.SUPPORTED_ABIS.any { it.startsWith("x86") }
}

/** Corroborating: the hardware or product names an emulator image. */
class ExtraCorroboratingCheck : DeviceCheck {
    override fun check(): Boolean =
        Build.HARDWARE in setOf("goldfish", "ranchu") || Build.PRODUCT.contains("sdk")
}

/** Told by DeviceCheckRunner when a check found the device out; remembers it for later reads. */
object DetectionHandler {
    @Volatile
    var detected: Boolean = false
        private set

    fun onDetected() {
        detected = true
    }
}
