package io.unico.sdk.capture

/** What [SaveStateWrapperFactory] builds over the registered [SaveState]; callers use no members of it. */
interface StateWrapper
