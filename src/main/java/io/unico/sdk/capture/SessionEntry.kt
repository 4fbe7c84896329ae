package io.unico.sdk.capture

/** Named only as a type, by [SessionRecorder]; they use no members of it. */
class SessionEntry
