package io.unico.sdk.capture

/** Named only as a type, by [PayloadEncoder] and [PayloadFormatter]; they use no members of it. */
class TokenPayload
