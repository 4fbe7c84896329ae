package io.unico.sdk.capture

import io.unico.liveness.sdk.core.model.OzAbstractMedia

/** The media of a liveness result, with the failure to report if they are found invalid (IntentResultParser). */
class MediaResult(val media: List<OzAbstractMedia>, val invalid: () -> ParseResult)
