package io.unico.sdk.capture

/** The state of a drawable ([DrawableStateSource]). */
interface DrawableState
