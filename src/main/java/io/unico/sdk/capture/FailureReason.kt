package io.unico.sdk.capture

/** Why an [Outcome] failed, with an error code where the caller gives one; carried by [Outcome.Failure]. */
class FailureReason(val message: String? = null, val code: Int? = null)
