package io.unico.sdk.capture

/** Looked up in the registry by [SelfieCaptureSupplier]; callers use no members of it. */
interface CaptureRenderer
