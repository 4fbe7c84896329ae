package io.unico.sdk.capture

/** Looked up in the registry by [DetectorInitializer]; callers use no members of it. */
interface Detector
