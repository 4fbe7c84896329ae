package io.unico.sdk.capture

/** The [getExtraData] that [CaptureDependenciesModule] registers; callers use no members of it. */
internal object ExtraDataProvider : getExtraData
