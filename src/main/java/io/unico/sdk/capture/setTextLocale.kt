package io.unico.sdk.capture

/** Registered by [CaptureDependenciesModule] (a shrunk name); callers use no members of it. */
interface setTextLocale
