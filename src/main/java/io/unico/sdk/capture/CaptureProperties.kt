package io.unico.sdk.capture

/** What [CaptureReport] holds as its properties; it reads them only as a map. */
interface CaptureProperties {
    fun toMap(): Map<String, Any?>
}
