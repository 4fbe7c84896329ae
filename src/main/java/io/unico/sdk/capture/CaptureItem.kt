package io.unico.sdk.capture

/**
 * A stored capture, kept as JSON by [CaptureItemRepository] (also named as a type by [CaptureReport],
 * [CaptureItemSettings], [FlowConfig]); [CaptureItemRepository] finds one by its id.
 */
class CaptureItem {
    private val id: String? = null

    fun getId(): String? = id

    private val name: String = ""

    fun name(): String = name

    // Its map's keys are hidden strings, not readable in this copy.
    fun toMap(): Map<String, Any?> = throw io.unico.internal.HiddenNames.hidden()
}
