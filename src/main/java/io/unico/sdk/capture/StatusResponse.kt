package io.unico.sdk.capture

/** A status response of the server: whether the service is active, and its message. */
class StatusResponse(val payload: Payload?) {
    class Payload(val active: Boolean?, val message: Message?)

    class Message(val text: String?)
}
