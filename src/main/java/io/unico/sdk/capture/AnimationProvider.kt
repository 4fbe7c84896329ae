/*
 * Builds a fresh AnimationController bound to the stored Context on each call; invoke only
 * delegates to provide.
 */
package io.unico.sdk.capture

import android.content.Context
import kotlin.jvm.functions.Function0

internal class AnimationProvider(private val context: Context) : Function0<AnimationController> {
  override fun invoke(): AnimationController {
    return provide()
  }

  fun provide(): AnimationController {
    return AnimationController(context)
  }
}
