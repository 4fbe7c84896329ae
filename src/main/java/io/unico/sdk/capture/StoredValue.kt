package io.unico.sdk.capture

/** What a [ValueStore] holds when it is read: its list of keys (SuspendingCodec provides it). */
class StoredValue(private val keys: List<String>?)
