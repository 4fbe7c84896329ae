package io.unico.sdk.capture

/** The first part of [CaptureState]'s data shape; [CaptureState.toMap] puts its map under its key. */
interface PrimaryData {
    fun toMap(): Map<String, Any?>
}
