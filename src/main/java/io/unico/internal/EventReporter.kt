package io.unico.internal

/** Where a network listener reports a failure (SslFailureEventListener); DEFAULT writes it to the SDK log. */
internal fun interface EventReporter {
    fun report(message: String)

    companion object {
        @JvmField
        val DEFAULT: EventReporter = EventReporter { message -> EventLogger.log(EventReporter::class.java.simpleName, message) }
    }
}
