package io.unico.sdk.capture

/**
 * This device's data as [DeviceInfoRepositoryImpl] builds it. [extra] is a value the repository
 * always leaves null; what it holds isn't shown in this copy.
 */
data class DeviceData(
    val sdkVersion: String,
    val extra: String?,
    val deviceModel: String,
    val deviceId: String,
    val installationId: String,
    val osVersion: String
)
