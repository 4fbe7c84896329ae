package io.unico.internal

/** One value of the device settings map that StringDecodeLambda's flow emits (empty when the source fails). */
class DeviceSettingUpdate
