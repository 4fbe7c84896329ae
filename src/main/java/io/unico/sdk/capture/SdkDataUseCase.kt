package io.unico.sdk.capture

/** Gives the SDK's data for a session request; no file shows its type. */
interface SdkDataUseCase {
    suspend fun execute(): Any?
}
