package io.unico.liveness.sdk.core

/** A started task (a request, a liveness screen) that can be cancelled. */
interface Cancelable {
    fun cancel()
}
