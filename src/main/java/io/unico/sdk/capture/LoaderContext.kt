package io.unico.sdk.capture

/** A loader that became ready, sent to listeners. */
interface LoaderContext
