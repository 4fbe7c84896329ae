package io.unico.sdk.capture

/** What [ServiceLocatorFunction] hands out; callers use no members of it. */
interface ServiceLocatorResult
