package io.unico.sdk.capture

/** State of a capture session; made empty by the session initializer, whose users read no members of it. */
class SessionState
