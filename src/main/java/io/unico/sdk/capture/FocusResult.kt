package io.unico.sdk.capture

/** Result of a focus request; its users read no members of it. */
class FocusResult
