package io.unico.sdk.capture

/** Looked up in the registry by [PreviewResizerProvider]; callers use no members of it. */
interface PreviewResizerSource
