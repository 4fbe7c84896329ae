package io.unico.sdk.capture

/** Provides a name. */
interface NameProvider {
    fun name(): String
}
