package io.unico.sdk.capture

/** Looked up in the registry by [DataFactory] (a shrunk name); callers use no members of it. */
interface getExtraData
