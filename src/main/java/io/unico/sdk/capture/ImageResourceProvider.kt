/*
 * A singleton function object; invoke delegates to provide, which builds a new ImageResource on
 * every call.
 */
package io.unico.sdk.capture

import kotlin.jvm.functions.Function0

internal object ImageResourceProvider : Function0<ImageResource> {

  override fun invoke(): ImageResource {
    return provide()
  }

  fun provide(): ImageResource {
    return ImageResource()
  }
}
