package io.unico.sdk.capture

/** An event of the device checks: its kind and value. */
data class DeviceEvent(val type: DeviceInfoResult, val value: Any?)
