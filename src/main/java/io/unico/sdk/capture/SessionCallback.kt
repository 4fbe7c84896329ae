/*
 * A listener with a success call that takes no arguments and an error call that carries an
 * ErrorBio.
 */
package io.unico.sdk.capture

import com.privora.acessobio_android.services.dto.ErrorBio

interface SessionCallback {
    fun onSuccess()
    fun onError(error: ErrorBio)
}
