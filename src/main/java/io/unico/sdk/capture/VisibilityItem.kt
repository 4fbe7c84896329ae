package io.unico.sdk.capture

/** One item of a visibility update sent to listeners. */
interface VisibilityItem
