package io.unico.sdk.capture

/** A listener of [T]; its sub-interfaces use no members of it. */
interface Listener<T>
