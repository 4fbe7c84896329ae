package io.unico.sdk.capture

/** Named only as a type, by [Checker]; they use no members of it. */
class ChildArgs
