package io.unico.sdk.capture

/** Holds a string value. */
open class ValueHolder(open val value: String)
