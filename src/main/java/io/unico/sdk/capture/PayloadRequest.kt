package io.unico.sdk.capture

/** A payload to encrypt or sign, and the secret it is signed with (SecureJsonEncoder). */
data class PayloadRequest(val payload: String, val secret: String)
