package io.unico.sdk.capture

/** A group of registrations for [SecurityServicesProvider], given as the block that makes them. */
fun interface SecurityModule {
    fun inject()
}
