package io.unico.sdk.capture

/** Component made by [DefaultComponentFactory]; its users read no members of it. */
class DefaultComponent
