package io.unico.sdk.capture

/** Asks a [ValueProvider] for the value kept under [key] in [source] (ExpiringPayloadEncoder). */
data class ValueRequest(val key: String, val source: ValueSource<*>)
