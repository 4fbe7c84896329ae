package io.unico.sdk.capture

/** What [SelfieSessionSupplier] hands out; callers use no members of it. */
interface SelfieSession
