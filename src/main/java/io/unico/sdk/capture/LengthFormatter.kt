package io.unico.sdk.capture

/** Looked up in the registry by [LengthInitializer]; callers use no members of it. */
interface LengthFormatter
