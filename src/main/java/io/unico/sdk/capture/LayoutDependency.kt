package io.unico.sdk.capture

/** Looked up in the registry by [LayoutProvider]; callers use no members of it. */
interface LayoutDependency
