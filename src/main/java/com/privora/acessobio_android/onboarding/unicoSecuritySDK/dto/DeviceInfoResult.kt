package com.privora.acessobio_android.onboarding.unicoSecuritySDK.dto

/**
 * Encapsulates the device info returned by UnicoSecuritySDK
 */
data class DeviceInfoResult(
    val id: String,
    val geolocation: Geolocation
)
