package io.unico.sdk.capture

/** Holds the resolved [SdkDependency] (see UnicoCheckLoaderSdkInjection6). */
class SdkDependencyHolder(val dependency: SdkDependency)
