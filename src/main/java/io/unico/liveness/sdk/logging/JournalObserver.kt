/*
 * Callback contract for receiving logged message strings through update.
 */
package io.unico.liveness.sdk.logging

interface JournalObserver {
    fun update(message: String)
}
