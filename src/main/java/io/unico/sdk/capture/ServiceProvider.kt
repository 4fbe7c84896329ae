package io.unico.sdk.capture

/** What [ServiceLookupFunction] hands out, built on the registered [CaptureDependencies]. */
interface ServiceProvider
