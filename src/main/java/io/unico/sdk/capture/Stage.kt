package io.unico.sdk.capture

/** A processing stage from [P] to [R]; its sub-interfaces use no members of it. */
interface Stage<P, R>
