package io.unico.sdk.capture

import io.unico.liveness.sdk.core.model.OzAbstractMedia

/** Builds a [MediaResult] from a liveness result's media (IntentResultParser). */
class MediaResultBuilder(private val results: List<OzAbstractMedia>, private val invalid: () -> ParseResult) {
    fun build(): MediaResult = MediaResult(results, invalid)
}
