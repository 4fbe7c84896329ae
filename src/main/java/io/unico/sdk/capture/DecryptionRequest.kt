package io.unico.sdk.capture

/** What a [Decryptor] is asked to decrypt ([value]) and in which [mode]. */
data class DecryptionRequest(val value: String, val mode: CipherMode)
