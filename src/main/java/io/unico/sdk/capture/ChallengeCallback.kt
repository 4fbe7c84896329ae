package io.unico.sdk.capture

/** Receives what a challenge started by [ChallengeClient] reports. */
interface ChallengeCallback {
    fun onResult(result: ChallengeResult)

    fun onMessage(message: ChallengeMessage)
}
