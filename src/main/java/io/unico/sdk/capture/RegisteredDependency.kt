package io.unico.sdk.capture

/** Looked up in the registry by [DeferredSdkLoader]; callers use no members of it. */
interface RegisteredDependency
