package io.unico.sdk.capture

/** Describes the device's network, as [AndroidNetworkInfoProvider] reads it. */
interface NetworkInfoProvider {
    fun activeNetworkTypeName(): String?
    fun networkDetail(): String?
    fun networkExtra(): String?
    fun networkTypeName(): String?
}
