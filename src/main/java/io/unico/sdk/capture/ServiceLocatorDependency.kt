package io.unico.sdk.capture

/** Looked up in the registry by [ServiceLocatorFunction]; callers use no members of it. */
interface ServiceLocatorDependency
