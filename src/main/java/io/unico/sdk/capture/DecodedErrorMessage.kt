package io.unico.sdk.capture

/** The registered message [DecodedErrorThrower] looks up (by this class); it uses no members of it. */
interface DecodedErrorMessage
