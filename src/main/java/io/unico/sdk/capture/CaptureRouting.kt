/*
 * Chooses which CaptureRouter start method runs, either from the listener's concrete type or from
 * how much of a CaptureConfig is filled in; anything that matches no branch calls fail with
 * INVALID_CONFIGURATION.
 */
package io.unico.sdk.capture

private fun CaptureConfig.hasToken(): Boolean =
    token
        .isNullOrBlank()
        .not()

/**
 * A listener that matches several of these types takes the first matching branch.
 */
fun CaptureRouter.routeListener(listener: CaptureListener): Unit =
    when (listener) {
        is StandardCaptureListener -> startStandard(listener)

        is ExtendedCaptureListener -> startExtended(listener)

        is AlternateCaptureListener -> startAlternate(listener)

        else -> fail(CaptureError.INVALID_CONFIGURATION)
    }

fun CaptureRouter.routeConfig(config: CaptureConfig): Unit =
    when {
        // This is checked before hasToken because a complete config also has a token; a token
        // alone, with clientKey null for example, takes the partial path.
        config.isComplete() ->
            startWithFullConfig(config)

        config.hasToken() ->
            startWithPartialConfig(config)

        else -> fail(CaptureError.INVALID_CONFIGURATION)
    }

// True only when every value of the configuration is present and not blank
private fun CaptureConfig.isComplete(): Boolean =
    !clientKey.isNullOrBlank() &&
     !clientId.isNullOrBlank() &&
     !project?.id.isNullOrBlank() &&
     !project?.name.isNullOrBlank() &&
     !project?.appId.isNullOrBlank() &&
     !token.isNullOrBlank()
