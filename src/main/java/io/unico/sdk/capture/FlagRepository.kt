package io.unico.sdk.capture

/** Holds a flag, null when it was never set. */
interface FlagRepository {
    fun getFlag(): Boolean?
}
