/*
 * Acts as a zero-argument function that builds a new CaptureConfig on every invocation through
 * create.
 */
package io.unico.sdk.capture

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object CaptureConfigProvider : Lambda<Any>(0), Function0<Any> {
  fun create(): CaptureConfig = CaptureConfig()

  override fun invoke(): Any = create()
}
