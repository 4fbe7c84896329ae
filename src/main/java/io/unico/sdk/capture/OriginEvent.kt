package io.unico.sdk.capture

/** The event of the capture's origin being known, sent to listeners with the origin. */
class OriginEvent private constructor() {
    object Factory {
        fun create(): OriginEvent = OriginEvent()
    }
}
