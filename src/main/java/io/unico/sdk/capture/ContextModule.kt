package io.unico.sdk.capture

import android.content.Context

/** The module [SdkLoader] loads with its context: it registers that [Context] for the SDK's lookups. */
object ContextModule {
    @JvmStatic
    fun create(context: Context, param: String): DependencyModule = DependencyModule {
        ServiceLocator.register(Context::class) { context }
    }
}
