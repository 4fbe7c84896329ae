package io.unico.sdk.capture

/** The device location and its address, as a [LocationProvider] gives it. */
data class LocationInfo(
    val latitude: Double? = null,
    val longitude: Double? = null,
    val altitude: Double? = null,
    val accuracy: Double? = null,
    val city: String? = null,
    val state: String? = null,
    val country: String? = null,
    val postalCode: String? = null,
    val address: String? = null,
    val district: String? = null,
    val provider: String? = null,
)
