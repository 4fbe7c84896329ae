/*
 * Default errMapper: wraps any throwable in an OzException that keeps its message and uses the
 * throwable as cause.
 */
package io.unico.internal

import io.unico.liveness.sdk.exceptions.OzException

internal object ExceptionMapper : (Throwable) -> OzException {
    override fun invoke(p1: Throwable): OzException {
        return OzException(p1.message, p1)
    }
}
