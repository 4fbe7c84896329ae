package io.unico.sdk.capture

/** What a capture reads from: a [CaptureSource] as it is, or as a [SourceDecorator] made it. */
interface CaptureInput
