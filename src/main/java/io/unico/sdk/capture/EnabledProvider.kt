/*
 * A singleton function object; invoke delegates to provide, which builds a new EnabledState on
 * every call.
 */
package io.unico.sdk.capture

import kotlin.jvm.functions.Function0

internal object EnabledProvider : Function0<EnabledState> {

  override fun invoke(): EnabledState {
    return provide()
  }

  fun provide(): EnabledState {
    return EnabledState()
  }
}
