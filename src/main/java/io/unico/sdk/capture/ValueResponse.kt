package io.unico.sdk.capture

/** A response whose payload carries a value ([ResponseValueSource]). */
class ValueResponse(val payload: Payload?) {
    class Payload(val value: String?)
}
