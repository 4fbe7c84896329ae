package io.unico.sdk.capture

/** The session's error mapper; no file calls a member of it. */
class ErrorMapper
