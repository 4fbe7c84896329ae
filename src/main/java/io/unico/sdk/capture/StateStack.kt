package io.unico.sdk.capture

/** What [SaveStateStackFactory] builds over the registered [SaveState]; callers use no members of it. */
interface StateStack
