package io.unico.sdk.capture

/** Told when the crash handler is installed and of each crash (stored or new). */
interface CrashListener {
    fun onInstalled()
    fun onCrash(name: String, message: String?, details: String?)
}
