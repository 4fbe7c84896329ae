package io.unico.sdk.capture

/** Entries, each with a key and a value. */
interface KeyedEntries {
    interface Entry {
        fun key(): String?
        fun value(): String?
    }
}
