package io.unico.sdk.capture

/** The body a [BodyEnvelope] carries: its content ([JsonRequester] sends it on). */
class ResponseBody {
    private val content: String? = null

    fun content(): String? = content
}
