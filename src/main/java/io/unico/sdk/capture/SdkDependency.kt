package io.unico.sdk.capture

/** A dependency of the SDK, registered in the dependency container (see SdkDependencyProvider). */
interface SdkDependency
