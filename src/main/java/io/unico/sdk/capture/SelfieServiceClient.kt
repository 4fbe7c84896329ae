/*
 * Sends selfie payloads through a SelfieApi.Service. Construction registers the capture module,
 * and the service is then resolved lazily on the first send and reused afterwards.
 */
package io.unico.sdk.capture

import android.content.Context
import kotlin.lazy
import kotlin.Lazy

class SelfieServiceClient(context: Context) {
    init {
        ServiceLocator.loadModules(listOf(CaptureModule.create(context)))
    }

    private val lazyService: Lazy<SelfieApi.Service> = lazy(SelfieServiceLoader)

    private fun service(): SelfieApi.Service {
        return lazyService.value
    }

    suspend fun send(sessionToken: String, idSelfie: String, data: SelfiePayload) {
        service().send(sessionToken, idSelfie, data)
    }
}
