package io.unico.sdk.capture

/** The error a capture finished with; its users read no members of it. */
class ErrorInfo
