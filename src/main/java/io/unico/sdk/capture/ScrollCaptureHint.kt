package io.unico.sdk.capture

/** What [ScrollCaptureHintSupplier] hands out; callers use no members of it. */
interface ScrollCaptureHint
