package io.unico.sdk.capture

/** What [TrimMemoryFactory] builds over the registered [TrimMemorySource]. */
class TrimMemory(val source: TrimMemorySource)
