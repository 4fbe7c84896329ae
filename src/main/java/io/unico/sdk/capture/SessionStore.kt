package io.unico.sdk.capture

/** The capture session's store; registered as a singleton by UnicoCheckLoader. */
class SessionStore
