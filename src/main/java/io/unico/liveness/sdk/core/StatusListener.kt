/*
 * Callback for an operation that yields a T or an OzException, with optional status-text updates.
 */
package io.unico.liveness.sdk.core

import io.unico.liveness.sdk.exceptions.OzException

public interface StatusListener<T> {

    public fun onSuccess(data: T)

    public fun onError(e: OzException)

    public fun onStatusChanged(data: String) {
        // no-op
    }

}
