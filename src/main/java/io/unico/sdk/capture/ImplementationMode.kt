package io.unico.sdk.capture

/** How the SDK is implemented in the host app; ImplementationModeProvider resolves it, SdkInjectionsProvider passes it on. */
interface ImplementationMode
