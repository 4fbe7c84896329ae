package io.unico.sdk.capture

/** The [setTextLocale] that [CaptureDependenciesModule] registers; callers use no members of it. */
internal object ExtraDataLocaleProvider : setTextLocale
