package io.unico.sdk.capture

/** Gives the stores a value is written to. */
interface StoreProvider {
    fun stores(): List<ObjectStore>
}
