package io.unico.sdk.capture

/** Handles a value and gives a result, null when it did not handle it. */
interface ValueHandler {
    fun handle(value: Any?): Any?
}
