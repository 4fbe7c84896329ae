package io.unico.sdk.capture

/** What [DeferredSdkLoader] hands out; callers use no members of it. */
interface DependencyHandle
