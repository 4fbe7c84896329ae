package io.unico.sdk.capture

/** Outcome of a fetch: a [Success] with its value or a [Failure] with its error. */
sealed class FetchResult<out T> {
    class Success<out T>(private val value: T) : FetchResult<T>() {
        fun value(): T = value
    }

    class Failure(private val error: Throwable) : FetchResult<Nothing>() {
        fun error(): Throwable = error
    }
}
