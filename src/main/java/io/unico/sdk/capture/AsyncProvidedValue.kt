package io.unico.sdk.capture

/** Named only as a type, by [Provider]; they use no members of it. */
class AsyncProvidedValue
