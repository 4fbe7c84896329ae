package io.unico.sdk.capture

/** Looked up in the registry by [ServiceResolver]; callers use no members of it. */
interface ServiceResolverDependency
