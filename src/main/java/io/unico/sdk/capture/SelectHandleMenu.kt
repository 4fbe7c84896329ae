package io.unico.sdk.capture

/** Named only as a type, the second part of a [SelectHandle]; callers use no members of it. */
class SelectHandleMenu
