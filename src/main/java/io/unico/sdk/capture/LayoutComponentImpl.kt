package io.unico.sdk.capture

/** The [LayoutComponent] over the registered [LayoutDependency]. */
class LayoutComponentImpl(val dependency: LayoutDependency) : LayoutComponent
