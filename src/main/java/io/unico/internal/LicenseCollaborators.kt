package io.unico.internal

import io.unico.liveness.sdk.exceptions.LicenseException
import io.unico.liveness.sdk.security.model.LicensePayload

/** LicenseChecker's date source (its `today` collaborator); LicenseChecker asks it nothing yet. */
object TodayProvider

/** LicenseChecker's link source, handed out by LicenseChecker.apiOf. */
object LinkSource

/** LicenseChecker's front helper (its `wrapper` collaborator). */
object FrontHelper

/** LicenseChecker's capture callback, handed out by LicenseChecker.validatorOf. */
object CaptureCallback

/** Told about licence changes; LicenseChecker.listenerOf hands it out. */
interface LicenseListener

/** Which licence a payload carries: an online licence, a master key (offline) or neither. */
enum class LicenseMode {
    ONLINE,
    OFFLINE,
    MASTER
}

/**
 * Checks a decoded licence payload against the application that loads it. A payload that is
 * missing or names no application fails; the signature is checked afterwards by the native library.
 */
class LicenseReader {
    fun validate(payload: LicensePayload?, appPackage: String, path: String?, key: String?) {
        if (payload == null || appPackage.isBlank()) {
            throw LicenseException("Invalid license" + (path?.let { " at $it" } ?: ""))
        }
    }
}

/** Called back by an OnlineLicenseClient with the answer of the licence server. */
interface RequestCallback {
    fun onRefused(error: Throwable)
}

/** Creates the OnlineLicenseClient for the API url a licence names. */
class OnlineLicenseClientFactory {
    fun create(apiUrl: String): OnlineLicenseClient = OnlineLicenseClient(apiUrl)

    companion object {
        // Code (first + second) 0 creates a client: args = (factory, apiUrl).
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? =
            when (first + second) {
                0 -> (args[0] as OnlineLicenseClientFactory).create(args[1] as String)
                else -> throw IllegalArgumentException("unknown OnlineLicenseClientFactory dispatch code")
            }
    }
}
