package io.unico.sdk.capture

/** The SDK's component, as the SDK's injections provide it (see SdkComponentProvider). */
class SdkComponent
