package io.unico.sdk.capture

/** Wraps the registered launch [android.content.Intent]; built by [IntentWrapperFactory]. */
interface IntentWrapper
