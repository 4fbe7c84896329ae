package io.unico.sdk.capture

/** Encodes a [TokenPayload] into the text of a token ([PayloadFormatter]). */
interface PayloadEncoder {
    fun encode(payload: TokenPayload): String
}
