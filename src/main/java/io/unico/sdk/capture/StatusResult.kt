package io.unico.sdk.capture

/** A [StatusResponse] as the SDK uses it ([toStatusResult]). */
data class StatusResult(val active: Boolean, val message: Message) {
    data class Message(val text: String)
}
