package io.unico.sdk.capture

internal class CaptureRequestFactory(
    private val loader: UnicoCheckLoaderloadSdkInjections15,
    private val provider: SessionProvider
)
{

    fun create(source: RequestContext): RequestBody
    {
        val settings = loader.featureSettings()
        val token = provider.sessionToken()
        val clientId = source.clientId()
        val bundleId = source.bundleId()
        val sdkVersion = source.sdkVersion()
        val capabilities = source.capabilities()
        val features = CaptureRequestBody.Features(
            settings?.autoCapture(),
            settings?.smartFrame(),
            settings?.liveness(),
            settings?.encryption(),
            settings?.flash(),
            settings?.let {
                FeatureSettings.dispatch(arrayOf<Any?>(it), -1532082767, 1532082767, System.identityHashCode(it)) as Boolean
            },
            settings?.trace()
        )
        val session = CaptureRequestBody.Session(token ?: "")
        return CaptureRequestBody(clientId, bundleId, sdkVersion, capabilities, features, session)
    }
}
