package io.unico.sdk.capture

/** Named only as a type, the first part of a [SelectHandle]; callers use no members of it. */
class HandleApiCapture
