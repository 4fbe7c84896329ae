package io.unico.sdk.capture

/** The use case that tells listeners of the capture's origin. */
interface OriginUseCase : UseCase<Any?, Any?>
