package io.unico.sdk.capture

/** One result of the device checks: its kind and value. */
interface DeviceResultItem {
    fun getType(): DeviceInfoResult
    fun getValue(): Any?
}
