package io.unico.sdk.capture

/** What [ServiceResolver] hands out; callers use no members of it. */
interface ServiceResolverResult
