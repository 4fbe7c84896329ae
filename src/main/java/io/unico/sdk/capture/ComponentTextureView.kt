package io.unico.sdk.capture

/** The [AutoFitTextureView] over the registered [TextureViewComponent]; keeps its label. */
class ComponentTextureView(val component: TextureViewComponent) : AutoFitTextureView {
    private var label: String? = null

    override fun setLabel(value: String?) {
        label = value
    }

    override fun getLabel(): String? = label
}
