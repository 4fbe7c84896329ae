package io.unico.sdk.capture

/** Gives a boolean value. */
interface BooleanProvider {
    fun get(): Boolean
}
