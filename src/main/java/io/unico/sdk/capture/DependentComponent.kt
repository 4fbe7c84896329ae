package io.unico.sdk.capture

/** What [PointerIconResolver] builds over the registered [ComponentDependency]. */
class DependentComponent(val dependency: ComponentDependency)
