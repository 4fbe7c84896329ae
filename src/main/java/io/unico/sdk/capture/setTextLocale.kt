package io.unico.sdk.capture

/** Registered by [getColorBackgroundBottomDocument] (a shrunk name); callers use no members of it. */
interface setTextLocale
