package io.unico.sdk.capture

/** Looked up in the registry by [SaveStateSupplier] (a shrunk name); callers use no members of it. */
interface saveState
