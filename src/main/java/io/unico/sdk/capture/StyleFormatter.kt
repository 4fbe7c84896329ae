package io.unico.sdk.capture

/** Looked up in the registry by [StyleInitializer]; callers use no members of it. */
interface StyleFormatter
