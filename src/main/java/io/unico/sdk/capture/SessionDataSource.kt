package io.unico.sdk.capture

/** Looked up in the registry by [SelfieSessionSupplier]; callers use no members of it. */
interface SessionDataSource
