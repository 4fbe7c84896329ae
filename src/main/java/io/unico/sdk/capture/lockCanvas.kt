package io.unico.sdk.capture

/** The result handler (shrunk name) [DocumentWorkLauncher] hands on; no file calls a member of it. */
interface lockCanvas
