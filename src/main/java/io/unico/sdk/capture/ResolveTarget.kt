package io.unico.sdk.capture

/** Named only as a type, by [ContentSource]; they use no members of it. */
class ResolveTarget
