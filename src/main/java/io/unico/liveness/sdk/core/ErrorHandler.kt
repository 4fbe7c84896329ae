/*
 * Callback that receives a Throwable; usable as a lambda as a fun interface.
 */
package io.unico.liveness.sdk.core

public fun interface ErrorHandler {

    public fun onError(throwable: Throwable)
}
