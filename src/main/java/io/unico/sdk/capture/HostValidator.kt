package io.unico.sdk.capture

/** Tells whether a resolved host may be used; [HostSetupTask] stops quietly where it may not. */
interface HostValidator {
    fun isValid(host: String): Boolean
}
