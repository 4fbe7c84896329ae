package io.unico.sdk.capture

/** Told the outcome of a [FlowExecutor] run: a response, or the SDK's error. */
interface ErrorListener {
    fun onResponse(listener: ResponseListener)

    fun onError(error: ErrorAcessoBio)
}
