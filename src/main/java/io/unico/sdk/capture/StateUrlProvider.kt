package io.unico.sdk.capture

/** What [SaveStateUrlFactory] builds over the registered [SaveState]; callers use no members of it. */
interface StateUrlProvider
