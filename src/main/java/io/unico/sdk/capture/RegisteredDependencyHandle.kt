package io.unico.sdk.capture

/** The [DependencyHandle] over the registered [RegisteredDependency]. */
class RegisteredDependencyHandle(val dependency: RegisteredDependency) : DependencyHandle
