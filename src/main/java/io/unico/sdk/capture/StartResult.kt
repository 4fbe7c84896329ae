package io.unico.sdk.capture

/** Named only as a type, by [StartListener]; they use no members of it. */
class StartResult
