package io.unico.sdk.capture

/** The selfie service: [SelfieServiceLoader] looks the registered [Service] up. */
interface SelfieApi {
    interface Service {
        suspend fun send(sessionToken: String, idSelfie: String, data: SelfiePayload)
    }
}
