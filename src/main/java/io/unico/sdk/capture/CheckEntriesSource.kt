package io.unico.sdk.capture

/** Gives the entries the device checks run over; null when there are none. */
interface CheckEntriesSource {
    fun entries(): List<Any?>?
}
