package io.unico.liveness.sdk.customization

/** The hint gradient drawn inside the face frame: its colour and opacity (percent). */
data class HintAnimation @JvmOverloads constructor(
    var hintGradientColor: Color = Color.ColorInt(android.graphics.Color.WHITE),
    var hintGradientOpacity: Int = 80
)
