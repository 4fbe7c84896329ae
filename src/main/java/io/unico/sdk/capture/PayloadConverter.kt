package io.unico.sdk.capture

/** Converts a [Payload] into the value it carries. */
interface PayloadConverter {
    fun convert(archive: Payload): Any?
}
