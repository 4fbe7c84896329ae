package io.unico.sdk.capture

/** Events of a capture that its listeners are told of. */
enum class CaptureEvent {
    MATCHED,
    UNMATCHED,
    TIMEOUT;

    /** Gives the key under which a list of visibility items is sent to listeners. */
    object Factory {
        fun create(): String = "VISIBILITY"
    }
}
