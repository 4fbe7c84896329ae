package io.unico.sdk.capture

/** What [SaveStateIdFactory] builds over the registered [SaveState]; callers use no members of it. */
interface StateIdProvider
