package io.unico.sdk.capture

/** Common parent of the targets; they use no members of it. */
interface BaseTarget
