package io.unico.sdk.capture

/** What [ColorFilterProvider] hands out; callers use no members of it. */
interface CaptureColorFilter
