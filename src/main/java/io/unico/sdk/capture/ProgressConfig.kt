package io.unico.sdk.capture

/** Named only as a type, by [ProgressConfigSource]; they use no members of it. */
class ProgressConfig
