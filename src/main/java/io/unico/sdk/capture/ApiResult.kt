package io.unico.sdk.capture

/** What an API call gave: its value, or the error it failed with. */
sealed class ApiResult<out T> {
    class Success<out T>(private val value: T) : ApiResult<T>() {
        fun getValue(): T = value
    }

    class Failure(val error: Throwable) : ApiResult<Nothing>()
}
