/*
 * Reads the liveness SDK's media results out of a capture Intent and hands them back as a
 * ParseResult for the caller.
 */
package io.unico.sdk.capture

import android.content.Intent

import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAbstractMedia

internal class IntentResultParser(
    private val intent: Intent
) : ResultParser {

    override fun parse(): ParseResult {
        // Failure with InvalidMedia arises only when the SDK returns null for the intent; any list
        // it returns becomes a Success.
        return OzLivenessSDK.getResultFromIntent(intent)
            ?.let(::toMediaResult)
            ?.let { ParseResult.Success(it) }
            ?: ParseResult.Failure(LivenessError.InvalidMedia.toError())
    }

    private fun toMediaResult(results: List<OzAbstractMedia>): MediaResult {
        return MediaResultBuilder(results) {
            ParseResult.Failure(LivenessError.InvalidMedia.toError())
        }.build()
    }
}
