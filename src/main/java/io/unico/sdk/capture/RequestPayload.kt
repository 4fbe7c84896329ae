package io.unico.sdk.capture

/** What [JsonRequester] sends: the content of a response body and an image. */
data class RequestPayload(val content: String?, val image: ImagePayload)
