package io.unico.sdk.capture

/** Looked up in the registry by [CaptureGatewayProvider]; callers use no members of it. */
interface CaptureApi
