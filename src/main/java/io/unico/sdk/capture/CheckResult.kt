package io.unico.sdk.capture

/** Outcome of one device check ([DeviceCheck]): its status, which check ran, and what it found. */
class CheckResult(
    private val status: CheckStatus,
    private val type: CheckType,
    private val detail: String?,
) {
    fun status(): CheckStatus = status
    fun type(): CheckType = type
    fun detail(): String? = detail
}
