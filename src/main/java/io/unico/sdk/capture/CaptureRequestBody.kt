package io.unico.sdk.capture

/**
 * The body of the capture request ([CaptureRequestFactory]): client, bundle, SDK version,
 * capabilities, the device flags and the session. This copy names none of its JSON fields, so
 * Gson writes the property names.
 */
class CaptureRequestBody(
    val clientId: String,
    val bundleId: String,
    val sdkVersion: String,
    val capabilities: List<String>,
    val features: Features,
    val session: Session,
) {
    /** The flags of [InjectionFlagsProvider]; null where the loader has none yet. */
    class Features(
        val autoCapture: Boolean?,
        val smartFrame: Boolean?,
        val liveness: Boolean?,
        val encryption: Boolean?,
        val flash: Boolean?,
        val check6: Boolean?,
        val trace: Boolean?,
    )

    /** The session the request belongs to: its token. */
    class Session(val token: String)
}
