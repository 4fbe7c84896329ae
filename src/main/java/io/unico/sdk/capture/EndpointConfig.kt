package io.unico.sdk.capture

/** Where captures are uploaded to (CaptureUploadRepository). */
interface EndpointConfig {
    fun serverUrl(): String
}
