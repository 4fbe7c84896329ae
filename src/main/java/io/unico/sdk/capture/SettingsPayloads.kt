/*
 * Response holds Features, Features holds Options, and Options holds a list of Item. Every field
 * is nullable and defaults to null, and each one is read only through its accessor, so callers
 * have to test each level before they go deeper.
 */
package io.unico.sdk.capture

/** The server's settings answer as Gson reads it (the code names no JSON keys, so the property names are used). */
object SettingsPayloads {

    class Response(
        private val id: String? = null,
        private val label: String? = null,
        private val features: Features? = null
    ) {
        fun id(): String? = id
        fun label(): String? = label
        fun features(): Features? = features
    }

    class Features(
        private val enabled: Boolean? = null,
        private val mandatory: Boolean? = null,
        private val visible: Boolean? = null,
        private val options: Options? = null
    ) {
        fun enabled(): Boolean? = enabled
        fun mandatory(): Boolean? = mandatory
        fun visible(): Boolean? = visible
        fun options(): Options? = options
    }

    class Options(private val items: List<Item>? = null) {
        fun items(): List<Item>? = items
    }

    /**
     * Either half of a pair may be null, the key included.
     */
    class Item(private val key: String? = null, private val value: String? = null) {
        fun key(): String? = key
        fun value(): String? = value
    }
}
