/*
 * Builds a new SelectHandle with a fresh HandleApiCapture and SelectHandleMenu on every call.
 */
package io.unico.sdk.capture

internal object SelectHandleFactory : Function0<Any> {

    override fun invoke(): SelectHandle {
        return create()
    }

    fun create(): SelectHandle {
        return SelectHandle(HandleApiCapture(), SelectHandleMenu())
    }
}
