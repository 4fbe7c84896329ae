/*
 * Each function runs its callback only for the matching Outcome case and returns the same Outcome,
 * so onSuccess and onFailure can be chained.
 */
package io.unico.sdk.capture

fun <T> Outcome<T>.onSuccess(fn: (T) -> Unit): Outcome<T> {
    if (this is Outcome.Success) {
        fn(value())
    }

    return this
}

fun <T> Outcome<T>.onFailure(fn: (FailureReason) -> Unit): Outcome<T> {
    if (this is Outcome.Failure) {
        fn(reason())
    }

    return this
}
