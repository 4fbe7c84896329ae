package io.unico.sdk.capture

/** What [PreviewResizerProvider] hands out; callers use no members of it. */
interface PreviewResizer
