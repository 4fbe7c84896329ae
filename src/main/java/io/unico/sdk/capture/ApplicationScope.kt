package io.unico.sdk.capture

/**
 * The application scope (shrunk name) [DocumentWorkLauncher] hands its work to. No file shows what it
 * does with it nor which class is the scope: [iAcessoBioSelfie] is set by whoever provides one.
 */
interface ApplicationScope {
    fun getDrawableState(work: DocumentViewParams)

    companion object {
        lateinit var iAcessoBioSelfie: ApplicationScope
    }
}
