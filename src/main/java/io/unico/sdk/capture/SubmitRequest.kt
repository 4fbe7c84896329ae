package io.unico.sdk.capture

/** Named only as a type, by [SessionRepository]; they use no members of it. */
class SubmitRequest
