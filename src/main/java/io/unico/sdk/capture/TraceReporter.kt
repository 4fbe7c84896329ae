package io.unico.sdk.capture

/** Takes the capture traces reported, in order. */
object TraceReporter {
    private val traces = mutableListOf<SessionTrace>()

    @JvmStatic
    @Synchronized
    fun send(trace: SessionTrace) {
        traces.add(trace)
    }
}
