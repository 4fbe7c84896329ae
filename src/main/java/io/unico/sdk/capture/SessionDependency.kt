package io.unico.sdk.capture

/** Looked up in the registry by [SessionStarter]; callers use no members of it. */
interface SessionDependency
