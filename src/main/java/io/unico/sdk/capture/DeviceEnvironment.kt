package io.unico.sdk.capture

/** Checks of the device's environment: keyboard, external storage and a secure setting. */
interface DeviceEnvironment {
    fun checkKeyboard(): Boolean
    fun checkExternalStorage(): Boolean
    fun checkSecureSetting(): Boolean
}
