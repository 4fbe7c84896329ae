package io.unico.sdk.capture

/**
 * A stored capture, kept as JSON by [CaptureItemRepository] (also named as a type by [CaptureConfig.3],
 * [CaptureSettings.2], [FlowConfig]); [CaptureItemRepository] finds one by its id.
 */
class CaptureItem {
    private val id: String? = null

    fun getId(): String? = id
}
