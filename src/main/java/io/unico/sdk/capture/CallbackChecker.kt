package io.unico.sdk.capture

/** Checks a [CheckRequest]; null when it gives no answer. */
interface CallbackChecker {
    fun check(request: CheckRequest?): Boolean?
}
