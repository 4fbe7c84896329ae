package io.unico.sdk.capture

/** What [SaveStateResolver] builds over the registered [SaveState]; callers use no members of it. */
interface StateSelector
