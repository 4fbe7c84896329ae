package io.unico.sdk.capture

/** Holds the resolved [SdkDependency] (see SdkDependencyProvider). */
class SdkDependencyHolder(val dependency: SdkDependency)
