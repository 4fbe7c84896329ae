package io.unico.sdk.capture

/** The SDK's service, resolved from the service registry (see SdkTaskProvider). */
interface SdkService
