package io.unico.sdk.capture

/** Looked up in the registry by [CaptureServiceProvider] (a shrunk name); callers use no members of it. */
interface getOpPackageName
