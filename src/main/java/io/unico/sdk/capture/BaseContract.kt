package io.unico.sdk.capture

/** Common parent of the capture contracts; they use no members of it. */
interface BaseContract
