package io.unico.sdk.capture

/** Options of a [SessionInitializer]; callers use no members of it. */
interface SessionOptions
