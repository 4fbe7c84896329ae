package io.unico.sdk.capture

import android.content.Context

/** The device's information for the SDK; registered in the service locator (with or without a context). */
class DeviceInfoProvider(private val context: Context? = null)
