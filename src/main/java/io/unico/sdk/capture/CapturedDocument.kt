package io.unico.sdk.capture

/** A captured document to submit; only [DocumentBodyMapper] reads it, so no member is named here. */
interface CapturedDocument
