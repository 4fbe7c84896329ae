package io.unico.sdk.capture

/** Converts a [P] into an [R]; its sub-interfaces fix the types and their callers use no members of it. */
interface Converter<P, R>
