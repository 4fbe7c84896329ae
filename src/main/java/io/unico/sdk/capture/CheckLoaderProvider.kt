package io.unico.sdk.capture

import kotlin.jvm.functions.Function0

internal object CheckLoaderProvider : Function0<UnicoCheckLoaderloadSdkInjections13> {

  override fun invoke(): UnicoCheckLoaderloadSdkInjections13 {
    return provide()
  }

  fun provide(): UnicoCheckLoaderloadSdkInjections13 {
    return UnicoCheckLoaderloadSdkInjections13
  }
}
