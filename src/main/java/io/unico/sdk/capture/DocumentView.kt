package io.unico.sdk.capture

/** The document view [DocumentWorkLauncher] hands on (named after its parameter there); no file calls a member of it. */
interface DocumentView
