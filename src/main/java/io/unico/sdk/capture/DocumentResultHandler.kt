package io.unico.sdk.capture

/** The result handler [DocumentWorkLauncher] hands on (named after its parameter there); no file calls a member of it. */
interface DocumentResultHandler
