package io.unico.sdk.capture

/** Component made by [StandaloneComponentProvider]; its users read no members of it. */
class StandaloneComponent
