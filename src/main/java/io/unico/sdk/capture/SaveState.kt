package io.unico.sdk.capture

/** The saved state looked up in the registry by the SaveState* factories; callers use no members of it. */
interface SaveState
