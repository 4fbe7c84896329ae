/*
 * Returns a failed Result's message, preferring a LicenseException's; success yields "null".
 */
package io.unico.internal

import io.unico.liveness.sdk.exceptions.LicenseException

val ErrorMessageExtractor = { it: Result<Any> ->
    (it.exceptionOrNull() as? LicenseException)?.message ?: it.exceptionOrNull()?.message.toString()
}
