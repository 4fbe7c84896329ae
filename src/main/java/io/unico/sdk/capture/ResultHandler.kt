package io.unico.sdk.capture

/** Handles a result value and yields what comes of it. */
interface ResultHandler {
    fun handle(value: Any?): Any?
}
