package io.unico.sdk.capture

/** The keys of an engine session, read from [EngineSessionResponse]; callers use no members. */
class EngineSessionKeys
