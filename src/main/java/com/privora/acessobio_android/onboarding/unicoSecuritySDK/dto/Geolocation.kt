package com.privora.acessobio_android.onboarding.unicoSecuritySDK.dto

/**
 * Encapsulates the latitude and longitude returned by UnicoSecuritySDK
 */
data class Geolocation(
    val latitude: Double,
    val longitude: Double
)
