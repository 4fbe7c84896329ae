package io.unico.sdk.capture

/** Handles data and gives a result, null when it did not handle it. */
interface DataHandler {
    fun handle(hint: Any?): Any?
}
