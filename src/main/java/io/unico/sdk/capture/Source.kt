package io.unico.sdk.capture

/** Common parent of the sources; they use no members of it. */
interface Source
