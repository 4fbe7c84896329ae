package io.unico.sdk.capture

import io.unico.internal.HiddenNames

/** A capture session's data, read by DefaultCaptureSettingsSource to build its [CaptureSettings]. */
interface SessionData {
    fun url(): String?
    fun token(): String?
    fun webServiceUrl(): String?
    fun captureIdentifier(): String?
    fun validation(): String?

    companion object {
        /** Reached by hidden dispatch, which is not readable in this copy. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? = throw HiddenNames.hidden()
    }
}
