package io.unico.sdk.capture

/** Named only as a type, by [KeyedPayloadCipher.decrypt]; [AesGcmCipher] uses no members of it. */
class DecryptionContext
