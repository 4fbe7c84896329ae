package io.unico.sdk.capture

/** A step of the capture flow, as the event payloads ([flowStepEventPayload]) name it. */
interface FlowStep {
    fun name(): String
    fun category(): String
    fun identifier(): String
}
