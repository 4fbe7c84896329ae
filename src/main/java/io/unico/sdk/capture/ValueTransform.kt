package io.unico.sdk.capture

/** Transforms a value; null when it did not. */
interface ValueTransform {
    fun transform(value: Any?): Any?
}
