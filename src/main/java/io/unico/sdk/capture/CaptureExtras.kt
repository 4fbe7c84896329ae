package io.unico.sdk.capture

/** What [CaptureReport] holds as its extras; it reads them only as a map. */
interface CaptureExtras {
    fun toMap(): Map<String, Any?>
}
