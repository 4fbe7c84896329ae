package io.unico.sdk.capture

/** Handles a payload and gives a result, null when it did not handle it. */
interface PayloadHandler {
    fun handle(arg: Any?): Any?
}
