package io.unico.sdk.capture

import android.content.Context

/** The capture screen's animations, built for a context by [AnimationProvider]. */
class AnimationController(private val context: Context)
