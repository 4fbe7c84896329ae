package io.unico.sdk.capture

/** A callback typed by its parameters [P] and result [R]; its sub-interfaces use no members of it. */
interface TypedCallback<P, R>
