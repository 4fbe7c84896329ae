package io.unico.sdk.capture

/** Looked up in the registry by [SdkInjectionsSupplier]; callers use no members of it. */
interface UnicoCheckLoaderloadSdkInjections110
