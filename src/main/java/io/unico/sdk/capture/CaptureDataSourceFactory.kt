package io.unico.sdk.capture

/**
 * Builds the [CaptureDataSource] that [CaptureDataSourceProvider] hands out: a
 * [RemoteCaptureDataSource] over the request builder, token repository, environment, request
 * factory and feature toggle registered in the [DependencyRegistry].
 */
internal object CaptureDataSourceFactory {

    fun create(): CaptureDataSource = RemoteCaptureDataSource(
        registered(RequestBuilder::class.java),
        registered(TokenRepository::class.java),
        registered(EnvironmentConfig::class.java),
        registered(CaptureRequestFactory::class.java),
        registered(FeatureToggle::class.java),
    )

    private fun <T : Any> registered(type: Class<T>): T =
        DependencyRegistry.resolve(type.kotlin) ?: throw CaptureException(type.name)
}
