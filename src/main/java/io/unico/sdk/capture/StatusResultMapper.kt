/*
 * Converts a StatusResponse to StatusResult, treating a missing payload or message as inactive
 * with empty text.
 */
package io.unico.sdk.capture

fun StatusResponse.toStatusResult(): StatusResult {
    val payload = this.payload
    val active = payload?.active ?: false
    val text = payload?.message?.text ?: ""
    return StatusResult(active, StatusResult.Message(text))
}
