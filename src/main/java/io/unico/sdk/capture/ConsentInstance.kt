package io.unico.sdk.capture

/** Looked up in the registry by [ConsentSessionProvider]; callers use no members of it. */
interface ConsentInstance
