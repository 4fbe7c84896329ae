package io.unico.sdk.capture

import io.unico.internal.HiddenNames

/** Kinds of device-check events and the keys they are stored under (the keys are hidden in this copy). */
enum class DeviceInfoResult {
    DETECTED, CHECK_FAILED, PRIMARY_DETECTED, SECONDARY_DETECTED, TERTIARY_DETECTED, NESTED_FLAG, NESTED_GROUP;

    fun getKey(): String = throw HiddenNames.hidden()
}
