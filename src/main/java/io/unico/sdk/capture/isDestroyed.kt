package io.unico.sdk.capture

/** The registered [getRelativeWidthsdk_8_8_0_serverBasedRelease] [DrawableStateProvider] looks up (a shrunk name). */
interface isDestroyed : getRelativeWidthsdk_8_8_0_serverBasedRelease
