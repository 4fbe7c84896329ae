package io.unico.sdk.capture

/** The challenge flow: the [Handler] the app talks to and the [Service] it asks. */
interface ChallengeContract {
    interface Handler {
        fun onResult(result: ChallengeResult)

        fun onMessage(message: ChallengeMessage)

        suspend fun startChallenge(deviceToken: String, challengeToken: String, callback: ChallengeCallback)
    }

    interface Service {
        suspend fun requestChallenge(deviceToken: String, packageName: String, challengeToken: String)
    }
}
