package io.unico.sdk.capture

/** A yes/no check. */
interface BooleanCheck {
    fun check(): Boolean
}
