package io.unico.sdk.capture

import android.content.Context

/** The capture API client: [create] configures one with a context, the [ApiConfig] and the interceptor. */
class ApiClientFactory(
    val context: Context? = null,
    val config: ApiConfig? = null,
    val interceptor: RequestInterceptor? = null
) {
    companion object {
        @JvmStatic
        fun create(context: Context, config: ApiConfig, interceptor: RequestInterceptor): ApiClientFactory =
            ApiClientFactory(context, config, interceptor)
    }
}
