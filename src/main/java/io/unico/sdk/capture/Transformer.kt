package io.unico.sdk.capture

/** Transforms a [P] into an [R]; its sub-interfaces use no members of it. */
interface Transformer<P, R>
