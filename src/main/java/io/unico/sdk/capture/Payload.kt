package io.unico.sdk.capture

/** A payload a [PayloadMapper] maps: its [value], of the [Type] and [Format] it says. */
interface Payload {
    fun type(): Type
    fun format(): Format
    fun value(): Any?

    /** What kind of payload it is. */
    enum class Type { STANDARD }

    /** How its value is held. */
    enum class Format { MAP }
}
