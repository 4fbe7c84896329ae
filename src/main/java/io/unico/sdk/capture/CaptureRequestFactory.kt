/*
 * Builds a capture request body from the current injection flags, the session token and the
 * client, bundle, SDK version and capability values that the request context supplies.
 */
package io.unico.sdk.capture

internal class CaptureRequestFactory(
    private val loader: InjectionFlagsProvider,
    private val provider: SessionProvider
)
{

    fun create(source: RequestContext): CaptureRequestBody
    {
        val settings = loader.currentFlags()
        val token = provider.sessionToken()
        val clientId = source.clientId()
        val bundleId = source.bundleId()
        val sdkVersion = source.sdkVersion()
        val capabilities = source.capabilities()
        // When no flags are loaded, every check and the mismatch flag are passed as null.
        val features = CaptureRequestBody.Features(
            settings?.check1,
            settings?.check2,
            settings?.check3,
            settings?.check4,
            settings?.check5,
            settings?.check6,
            settings?.isMismatched()
        )
        // A null token is replaced with an empty string, so Session always receives a non-null
        // value.
        val session = CaptureRequestBody.Session(token ?: "")
        return CaptureRequestBody(clientId, bundleId, sdkVersion, capabilities, features, session)
    }
}
