package io.unico.sdk.capture

/** The client's project in a [CaptureConfig]: its id, name and app id. */
class CaptureProject(
    val id: String?,
    val name: String?,
    val appId: String?,
)
