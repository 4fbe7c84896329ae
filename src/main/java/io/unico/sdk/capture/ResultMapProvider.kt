package io.unico.sdk.capture

/** Provides a value for an input ([CaptureResultMapper]: the results of a process id). */
interface ResultMapProvider {
    fun provide(input: Any?): Any?
}
