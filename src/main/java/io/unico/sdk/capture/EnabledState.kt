package io.unico.sdk.capture

/** Built by [EnabledProvider]; callers use no members. */
class EnabledState
