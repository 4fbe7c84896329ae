package io.unico.sdk.capture

import android.content.Context
import android.os.Build
import io.unico.internal.DeviceIdProvider

/** The device's information for the SDK; registered in the service locator (with or without a context). */
class DeviceInfoProvider(private val context: Context? = null) {

    /** The device's id ([DeviceIdProvider]); needs the context. */
    fun getDeviceId(): String = DeviceIdProvider.getDeviceId(context!!)

    fun getDeviceModel(): String = Build.MODEL

    fun getOsVersion(): String = Build.VERSION.RELEASE

    /** Android's API level, as text. */
    fun getSdkVersion(): String = Build.VERSION.SDK_INT.toString()
}
