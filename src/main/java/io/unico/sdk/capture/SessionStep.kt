package io.unico.sdk.capture

/** Named only as a type, by [SessionRecorder], [SessionRepository]; they use no members of it. */
class SessionStep
