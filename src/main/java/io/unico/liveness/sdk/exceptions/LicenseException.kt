/*
 * Exception whose message always returns the reason given at construction.
 */
package io.unico.liveness.sdk.exceptions

class LicenseException(private val reason: String) : RuntimeException(reason) {

    override val message: String
        get() = reason
}
