package io.unico.sdk.capture

/** A crash report: the exception's name, message and details. */
interface CrashReport {
    fun name(): String
    fun message(): String?
    fun details(): String?
}
