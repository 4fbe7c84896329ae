package io.unico.sdk.capture

/** What [HttpExecutor] got back: the status code, the status message and the parsed body. */
data class HttpResponse(val code: Int, val error: String, val body: Any?)
