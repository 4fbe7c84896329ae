package io.unico.sdk.capture

/** What [CaptureGatewayProvider] hands out; callers use no members of it. */
interface CaptureGateway
