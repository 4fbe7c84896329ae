package io.unico.liveness.sdk.logging

/**
 * How the liveness SDK logs: to the system log, to a file, and to an observer of the journal
 * (each event as text).
 */
class OzLogging(
    var allowDefaultLogging: Boolean = true,
    var allowFileLogging: Boolean = false,
    var journalObserver: JournalObserver? = null
)
