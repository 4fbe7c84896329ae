package io.unico.sdk.capture

/** Named only as a type, by [ChallengeContract.Handler] and [ChallengeCallback]; they use no members of it. */
class ChallengeResult
