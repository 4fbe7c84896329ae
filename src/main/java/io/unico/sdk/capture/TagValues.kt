package io.unico.sdk.capture

/** The values of the four tags [SentryTagApplier] sets; null where a value is not known. */
interface TagValues {
    fun primaryTag(): String?
    fun secondaryTag(): String?
    fun tertiaryTag(): String?
    fun quaternaryTag(): String?
}
