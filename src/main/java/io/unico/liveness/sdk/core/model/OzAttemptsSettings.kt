package io.unico.liveness.sdk.core.model

/**
 * How many times the liveness screen lets the user retry: one action ([singleCount]) and the
 * capture as a whole ([commonCount]); null sets no limit.
 */
data class OzAttemptsSettings(
    val singleCount: Int?,
    val commonCount: Int?
)
