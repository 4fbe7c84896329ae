/*
 * Passes an AuthToken callback on to a StatusListener: invoke calls onResult, which reports the
 * access token, or an empty string when the token or its field is null.
 */
package io.unico.liveness.sdk.network

import io.unico.internal.AuthToken
import io.unico.liveness.sdk.core.StatusListener
import kotlin.jvm.internal.Lambda

internal class AccessTokenCallback internal constructor(private val listener: StatusListener<String>?) :
    Lambda<Unit>(1), Function1<AuthToken?, Unit> {
    override fun invoke(video: AuthToken?) {
        onResult(video)
    }

    fun onResult(video: AuthToken?) {
        listener?.onSuccess(video?.accessToken ?: "")
    }
}
