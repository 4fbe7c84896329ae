package io.unico.sdk.capture

/** Looks up a number by key; null when there is none. */
interface LookupStore {
    fun lookup(key: String): Number?
}
