package io.unico.sdk.capture

/** The surface the camera preview is drawn on ([LazyFailure] provides it). */
interface PreviewSurface
