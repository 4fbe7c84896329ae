package io.unico.sdk.capture

/** The kind of capture [CaptureParameters] carries; its map holds the kind's string value. */
interface CaptureKind {
    fun stringValue(): String
}
