/*
 * Registers four dependency modules with ServiceLocator during construction, then forwards two
 * suspend calls to the CaptureService. The first module comes from MethodDispatcher.dispatch with
 * the context and extraParam, and the rest are built from the context, param and flag. The service
 * is resolved only on first use, after the modules are registered.
 */
package io.unico.sdk.capture

import android.content.Context

/**
 * Registers the capture dependency modules and lazily resolves the [CaptureService] from the [ServiceLocator].
 */
class SdkLoader(
    context: Context,
    param: String,
    extraParam: String,
    flag: Boolean
) {
    init {
        ServiceLocator.loadModules(
            listOf(
                MethodDispatcher.dispatch(
                    arrayOf<Any>(context, extraParam),
                    953964736,
                    -953964736,
                    System.currentTimeMillis().toInt()
                ) as DependencyModule,
                ContextModule.create(context, param),
                FlagModule.create(context, param, flag),
                DefaultModule.create()
            )
        )
    }

    /**
     * Runs LoaderInitializer once, on first access; if it throws, the value stays unset and the
     * next access tries again.
     */
    private val lazyService = lazy(LoaderInitializer)

    private fun service(): CaptureService {
        return lazyService.value
    }

    suspend fun loadString(): String {
        return service().loadString()
    }

    suspend fun loadData(): CaptureData {
        return service().loadData()
    }
}
