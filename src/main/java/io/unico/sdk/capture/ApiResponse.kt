package io.unico.sdk.capture

/** A service's response body: its [data] holds the value and its one-letter code. */
class ApiResponse<T>(val data: Data?) {
    class Data(val value: String?, val code: String?)
}
