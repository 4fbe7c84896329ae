package io.unico.sdk.capture

/** Source type of a [DecodedConfig]; its users read no members of it. */
class SourceType
