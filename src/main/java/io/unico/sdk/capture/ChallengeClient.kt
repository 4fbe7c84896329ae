/*
 * Sends a challenge request to a lazily resolved service and relays result and message callbacks
 * to the callback stored by the latest startChallenge call.
 */
package io.unico.sdk.capture

import android.content.Context

class ChallengeClient(
    private val context: Context
) : ChallengeContract.Handler {

    private val service: ChallengeContract.Service by lazy(ServiceLookup)
    private var callback: ChallengeCallback? = null

    override fun onResult(result: ChallengeResult) {
        callback?.onResult(result)
    }

    override fun onMessage(message: ChallengeMessage) {
        callback?.onMessage(message)
    }

    override suspend fun startChallenge(
        deviceToken: String,
        challengeToken: String,
        callback: ChallengeCallback
    ) {
        // The callback is stored before the request so that replies during it reach this callback,
        // and a later start replaces it.
        this@ChallengeClient.callback = callback
        service.requestChallenge(deviceToken, context.packageName, challengeToken)
    }
}
