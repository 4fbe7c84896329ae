package io.unico.sdk.capture

/** Why an [Outcome] failed; carried by [Outcome.Failure]. */
class FailureReason(val message: String? = null)
