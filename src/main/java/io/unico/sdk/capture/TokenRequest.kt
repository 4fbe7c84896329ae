package io.unico.sdk.capture

/** A token to resolve: its value and its scope. */
interface TokenRequest {
    fun value(): String
    fun scope(): String
}
