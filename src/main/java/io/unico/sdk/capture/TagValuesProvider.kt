package io.unico.sdk.capture

/** Gives the values [SentryTagApplier] sets as tags on a Sentry scope. */
interface TagValuesProvider {
    fun getTagValues(): TagValues
}
