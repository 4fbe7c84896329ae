package io.unico.sdk.capture

import java.util.TimeZone

/** The device's time zone, sent with the capture results ([CaptureResultMapper]). */
object TimeSource {
    @JvmStatic
    fun value(): String = TimeZone.getDefault().id
}
