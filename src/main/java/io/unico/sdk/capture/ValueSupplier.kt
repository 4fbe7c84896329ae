package io.unico.sdk.capture

/** Supplies a value. */
interface ValueSupplier {
    fun supply(): Any?
}
