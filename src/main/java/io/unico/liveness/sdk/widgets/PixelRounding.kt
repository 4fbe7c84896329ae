package io.unico.liveness.sdk.widgets

import kotlin.math.roundToInt

/** A length in pixels rounded to a whole pixel. */
internal fun Float.roundToPixels(): Float = roundToInt().toFloat()
