package io.unico.sdk.capture

/** What [StateLookupFunction] hands out, built on the registered [CaptureDependencies]. */
interface StateProvider
