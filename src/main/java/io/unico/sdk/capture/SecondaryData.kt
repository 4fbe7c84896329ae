package io.unico.sdk.capture

/** The second part of [CaptureState]'s data shape; [CaptureState.toMap] puts its map under its key. */
interface SecondaryData {
    fun toMap(): Map<String, Any?>
}
