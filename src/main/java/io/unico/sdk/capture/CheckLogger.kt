package io.unico.sdk.capture

/** Keeps the log of device checks: each entry with whether the device was found out (null: the check failed). */
object CheckLogger {
    private val entries = mutableListOf<Pair<Boolean?, CheckLogEntry>>()

    @Synchronized
    fun log(detected: Boolean?, entry: CheckLogEntry) {
        entries.add(detected to entry)
    }

    @Synchronized
    fun entries(): List<Pair<Boolean?, CheckLogEntry>> = entries.toList()
}
