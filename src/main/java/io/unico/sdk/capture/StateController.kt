package io.unico.sdk.capture

/** What [SaveStateProvider] builds over the registered [SaveState]; callers use no members of it. */
interface StateController
