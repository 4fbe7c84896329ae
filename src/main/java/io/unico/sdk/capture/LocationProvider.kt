package io.unico.sdk.capture

/**
 * Gives the device's last known location. Implementations override one of the two names
 * (getLocation or fetchLocation); each name answers through the other.
 */
interface LocationProvider {
    suspend fun getLocation(): LocationInfo? = fetchLocation()

    suspend fun fetchLocation(): LocationInfo? = getLocation()
}
