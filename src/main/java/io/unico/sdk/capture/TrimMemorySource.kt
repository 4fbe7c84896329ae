package io.unico.sdk.capture

/** Looked up in the registry by [TrimMemoryFactory]; callers use no members of it. */
interface TrimMemorySource
