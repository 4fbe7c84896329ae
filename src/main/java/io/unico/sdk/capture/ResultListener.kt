package io.unico.sdk.capture

/** Hears a result of type [T] and its status; each answer tells whether it was taken. */
interface ResultListener<T> {
    fun onResult(result: T?): Boolean
    fun onStatus(): Boolean?
}
