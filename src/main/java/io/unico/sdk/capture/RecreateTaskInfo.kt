package io.unico.sdk.capture

/** The recreate task part of a [CaptureData]; its users read no members of it. */
class RecreateTaskInfo
