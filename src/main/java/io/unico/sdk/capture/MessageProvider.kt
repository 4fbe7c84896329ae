package io.unico.sdk.capture

/** Named only as a type, by [DecodedErrorThrower] (what it resolves); it uses no members of it. */
interface MessageProvider
