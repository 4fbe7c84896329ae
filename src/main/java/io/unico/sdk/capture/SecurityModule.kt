package io.unico.sdk.capture

/**
 * A group of registrations for [SecurityServicesProvider], given as the block that makes them.
 */
class SecurityModule(private val registrations: () -> Unit) {

    fun load() {
        registrations()
    }
}
