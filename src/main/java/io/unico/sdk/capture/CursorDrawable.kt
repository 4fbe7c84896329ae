package io.unico.sdk.capture

/** What [CursorDrawableFactory] hands out, built on the registered [CaptureDependencies]. */
interface CursorDrawable
