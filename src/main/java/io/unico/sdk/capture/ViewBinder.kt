package io.unico.sdk.capture

/** Binds to a view; gives null when there was none. */
interface ViewBinder {
    fun bind(value: Any?): Any?
}
