package io.unico.sdk.capture

/** The registered [ScrollCaptureHint] [ScrollCaptureHintSupplier] looks up. */
class ScrollCaptureHintImpl : ScrollCaptureHint
