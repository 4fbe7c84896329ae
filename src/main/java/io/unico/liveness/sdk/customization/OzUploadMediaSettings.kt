package io.unico.liveness.sdk.customization

/** Media upload retries: how many attempts and the pause between them (ms). */
data class OzUploadMediaSettings(
    val attemptsCount: Int,
    val attemptsTimeout: Long
)
