package io.unico.internal

/** Error body the server sends with a failed request: its message and numeric error code. */
class ErrorResponse(
    val message: String? = null,
    private val code: Int? = null
) {
    fun errorCode(): Int? = code
}
