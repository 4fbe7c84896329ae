package io.unico.sdk.capture

/** The body of a session request, built by [SessionRequestMapper]. */
data class SessionRequestBody(
    val id: String?,
    val name: String?,
    val active: Boolean?,
    val expirationDate: String?,
    val category: String?,
    val isVisible: Boolean?,
    val location: String?,
)
