package io.unico.sdk.capture

class PreviewViewBinder(private val registry: OverlayRegistry) : ViewBinder {
    override fun bind(value: Any?): Any? = attach(value as ViewGroup?)

    // Anexa cada item registrado à view de preview; sem view, devolve null.
    private fun attach(group: ViewGroup?): Boolean? {
        if (group == null) return null
        for (overlay in registry.overlays()) {
            overlay.attach(CaptureViewType.PreviewView.key(), group)
        }
        return true
    }
}
