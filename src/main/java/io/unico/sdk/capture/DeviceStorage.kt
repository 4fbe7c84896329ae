package io.unico.sdk.capture

import android.content.Context

/** The device's storage for the capture session. */
class DeviceStorage(private val context: Context)
