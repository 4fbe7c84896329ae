/*
 * Hands out a new SdkComponent on each invocation, as a zero-argument function object.
 */
package com.privora.acessobio_android.onboarding

import io.unico.sdk.capture.SdkComponent

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object SdkComponentProvider : Lambda<SdkComponent>(0), Function0<SdkComponent> {
    override fun invoke(): SdkComponent = SdkComponent()
}
