/*
 * Maps each OriginType to the CaptureOrigin constant of the same name. Java callers see these
 * functions through a class named OriginTypeMapper.
 */
@file:JvmName("OriginTypeMapper")

package io.unico.sdk.capture

import com.privora.acessobio_android.onboarding.types.OriginType

fun toCaptureOrigin(type: OriginType): CaptureOrigin {
    return when (type) {
        OriginType.ANDROID -> CaptureOrigin.ANDROID
        OriginType.FLUTTER -> CaptureOrigin.FLUTTER
        OriginType.REACT_NATIVE -> CaptureOrigin.REACT_NATIVE
    }
}
