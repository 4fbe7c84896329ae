package io.unico.sdk.capture

/** Built by [TrackDrawableFactory]; callers use no members. */
class TrackDrawable
