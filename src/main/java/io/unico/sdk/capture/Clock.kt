/*
 * Gives the current wall-clock time in epoch milliseconds, callable statically from Java.
 */
package io.unico.sdk.capture

object Clock {
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()
}
