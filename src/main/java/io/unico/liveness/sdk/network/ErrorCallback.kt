/*
 * Wraps a status listener as an exception handler that passes each error to onError, or does
 * nothing without a listener.
 */
package io.unico.liveness.sdk.network

import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.exceptions.OzException

internal class ErrorCallback(private val listener: StatusListener<String>?) : (OzException) -> Unit {
    override fun invoke(e: OzException): Unit = forwardError(e, )
    fun forwardError(e: OzException) {
        listener?.onError(e)
    }

}
