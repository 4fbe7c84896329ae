package io.unico.sdk.capture

/** A response with its body text. */
class JsonResponse(val body: String)
