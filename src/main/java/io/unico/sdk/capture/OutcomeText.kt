/*
 * Turns a successful capture outcome into text through CaptureValue.dispatch. Non-success outcomes
 * and exceptions yield an empty string.
 */
package io.unico.sdk.capture

fun outcomeText(outcome: Outcome<CaptureValue>): String? = try {
    val value = (outcome as Outcome.Success<*>).value() as CaptureValue?
    CaptureValue.dispatch(arrayOf<Any?>(value), -858084755, 858084755, System.identityHashCode(value)) as String?
} catch (exception: Exception) {
    ""
}
