/*
 * A singleton function object whose invoke and provide both hand back the shared
 * LivenessResultMapper object instead of creating one.
 */
package io.unico.sdk.capture

import kotlin.jvm.functions.Function0

internal object CheckLoaderProvider : Function0<LivenessResultMapper> {

  override fun invoke(): LivenessResultMapper {
    return provide()
  }

  fun provide(): LivenessResultMapper {
    return LivenessResultMapper
  }
}
