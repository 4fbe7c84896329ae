package io.unico.sdk.capture

/** What [DrawableStateProvider] hands out (a shrunk name); callers use no members of it. */
interface getRelativeWidthsdk_8_8_0_serverBasedRelease
