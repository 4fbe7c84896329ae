package io.unico.sdk.capture

/** Looked up in the registry by [ColorFilterProvider]; callers use no members of it. */
interface ColorFilterComponent
