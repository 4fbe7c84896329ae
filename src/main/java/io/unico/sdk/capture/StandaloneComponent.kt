package io.unico.sdk.capture

/** Component made by [DividerPaddingProvider]; its users read no members of it. */
class StandaloneComponent
