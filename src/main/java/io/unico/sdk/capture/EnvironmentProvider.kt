package io.unico.sdk.capture

import com.privora.acessobio_android.onboarding.models.Environment

/** Tells which backend [Environment] the SDK works against (the interactor asks the session if it is ready for it). */
interface EnvironmentProvider {
    fun environment(): Environment
}
