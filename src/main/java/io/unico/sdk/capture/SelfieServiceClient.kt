package io.unico.sdk.capture

import android.content.Context
import errors.LazyKt
import errors.LazyValue

class SelfieServiceClient(context: Context) {
    init {
        ServiceLocator.loadModules(listOf(CaptureModule.create(context)))
    }

    private val lazyService: LazyValue<SelfieApi.Service> = LazyKt.lazy(SelfieServiceLoader)

    private fun service(): SelfieApi.Service {
        return lazyService.getValue()
    }

    suspend fun send(sessionToken: String, idSelfie: String, data: SelfiePayload) {
        service().send(sessionToken, idSelfie, data)
    }
}
