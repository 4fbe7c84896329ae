package io.unico.sdk.capture

import com.privora.acessobio_android.services.dto.ErrorBio

/** The SDK's error, as the public listener gets it (`AcessoBioListener.onErrorAcessoBio(ErrorBio)`). */
typealias ErrorAcessoBio = ErrorBio
