package io.unico.sdk.capture

/** Fetches a string value. */
interface ValueFetcher {
    fun fetch(): String
}
