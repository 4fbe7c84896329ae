package io.unico.sdk.capture

/** Named only as a type, by [MoveHandler]; they use no members of it. */
class MoveParams
